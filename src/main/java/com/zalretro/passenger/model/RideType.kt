/*
 * Ride types as they appear in JSON ("classic", "pool"). toFeatureType maps CLASSIC to CLASSIC,
 * SPLYT to POOL and null to null.
 */
package com.zalretro.passenger.model

import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.booking.types.JourneyType

enum class RideType {
    @SerializedName("classic")
    CLASSIC,

    @SerializedName("pool")
    SPLYT;

    companion object {
        fun toFeatureType(rideType: RideType?): JourneyType? {
            return rideType?.let {
                when (it) {
                    RideType.CLASSIC -> JourneyType.CLASSIC
                    RideType.SPLYT -> JourneyType.POOL
                }
            }
        }
    }
}
