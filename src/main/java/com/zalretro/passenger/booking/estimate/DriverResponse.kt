/*
 * Maps two driver response strings in JSON onto enum constants for Gson.
 */
package com.zalretro.passenger.booking.estimate

import com.google.gson.annotations.SerializedName

enum class DriverResponse {

    @SerializedName("driver-not-found")
    DRIVER_NOT_FOUND,

    @SerializedName("accepted")
    ACCEPTED,
}
