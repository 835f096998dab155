/*
 * Declares a single data-less Reset class for profile events.
 */
package com.zalretro.passenger.ride.events

object ProfileEvents {

    class Reset

}
