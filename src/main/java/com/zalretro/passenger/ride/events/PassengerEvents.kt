/*
 * Wraps a mutable, nullable Passenger in a holder class for passing around.
 */
package com.zalretro.passenger.ride.events

import com.zalretro.passenger.model2.Passenger

object PassengerEvents {

    class PassengerHolder(var passenger: Passenger?)

}
