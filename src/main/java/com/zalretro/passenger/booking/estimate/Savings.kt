/*
 * Savings percentage; the constructor copies it from another Savings, or uses 0 for null.
 */
package com.zalretro.passenger.booking.estimate

import com.google.gson.annotations.SerializedName

class Savings: QuoteBase {
    @SerializedName("percentage")
    val percentage: Int

    constructor(copy: Savings? = null) {
        percentage = copy?.percentage ?: 0
    }
}
