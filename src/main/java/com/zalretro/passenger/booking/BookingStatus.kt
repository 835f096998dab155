/*
 * Holds a booking's status string from the "status" key, empty until set.
 */
package com.zalretro.passenger.booking

import com.google.gson.annotations.SerializedName

class BookingStatus {
    @SerializedName("status")
    var status: String = ""
}
