/*
 * The two stops of a ride, where RideSelection treats anything other than PICKUP as dropoff.
 */
package com.zalretro.passenger.ride.model

enum class StopType {
    PICKUP,
    DROPOFF,
}
