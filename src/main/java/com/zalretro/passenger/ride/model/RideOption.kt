/*
 * Option flags, where isIn treats a null array as containing nothing.
 */
package com.zalretro.passenger.ride.model

enum class RideOption {
    SKIP_REV_GEOCODE,
    SKIP_ZOOM;

    fun isIn(options: Array<out RideOption?>?): Boolean {
        return options?.contains(this) ?: false
    }

}
