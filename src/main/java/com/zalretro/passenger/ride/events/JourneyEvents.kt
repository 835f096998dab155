/*
 * Groups journey event classes: three data-less signals, one carrying a loaded Ride and one
 * carrying a possibly null Ride.
 */
package com.zalretro.passenger.ride.events

import com.zalretro.passenger.booking.estimate.Ride

object JourneyEvents {

    class Reset

    class Paused

    class Dismissed

    class JourneyLoaded(val journey: Ride)

    class JourneyChanged(val journey: Ride?)

}
