/*
 * Represents a pool ride offer with its Gson-mapped id, server creation date and initiator flag.
 * It also keeps its own countdown, based on the device clock from createdLocal and on timeout.
 * totalTimeout turns timeout into milliseconds, and getTimeRemaining measures against it.
 */
package com.zalretro.passenger.ride

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date
import kotlin.math.ceil

class RideOffer @JvmOverloads constructor(
        @SerializedName("_id") var id: String? = null) : Serializable {

    enum class OfferStatus {
        @SerializedName("accepted") ACCEPTED,
        @SerializedName("rejected") REJECTED,
        @SerializedName("timed-out") TIMEOUT,
        @SerializedName("canceled") CANCELLED
    }

    @SerializedName("created") val created: Date? = null

    @SerializedName("initiator") val initiator = false

    // Uses local system time
    var createdLocal = System.currentTimeMillis()
        private set

    // Default ride offer timeout, in seconds
    var timeout = 30.toLong()

    /**
     * Restarts the countdown from the current device time.
     */
    fun updateCreatedTime() {
        createdLocal = System.currentTimeMillis()
    }



    fun getTimeRemaining() : Long {
        // Subtracts the elapsed milliseconds from totalTimeout and rounds up to a whole second.
        // With timeout 30 and 12,400 ms elapsed: 30,000 − 12,400 = 17,600, which becomes 17.6 s,
        // ceil gives 18, and the result is 18,000. After expiry the result is zero or negative.
        val timeRemaining = ceil((totalTimeout -
                (System.currentTimeMillis()  - createdLocal)) / 1000.0).toLong() * 1000
        return timeRemaining
    }

    enum class OfferOutcome {
        @SerializedName("pool-offer-accepted") ACCEPTED,
        @SerializedName("pool-offer-rejected") REJECTED,
        @SerializedName("timed-out") TIMEOUT,
        @SerializedName("cancelled") CANCELLED
    }

    enum class OfferResponse {
        @SerializedName("accept") ACCEPT,
        @SerializedName("reject") REJECT
    }

    /**
     * Timeouts below 120 are taken as seconds, larger ones as milliseconds.
     * @return value is in milliseconds!!!
     */
    val totalTimeout: Long
        get() {
            // For example, timeout 30 gives 30,000 ms, while timeout 5,000 is returned as 5,000
            // ms.
            if (timeout < 120) {
                return timeout * 1000
            }
            return timeout
        }
}
