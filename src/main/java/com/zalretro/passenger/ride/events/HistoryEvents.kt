/*
 * Declares a single data-less Reset class for history events.
 */
package com.zalretro.passenger.ride.events

object HistoryEvents {

    class Reset

}
