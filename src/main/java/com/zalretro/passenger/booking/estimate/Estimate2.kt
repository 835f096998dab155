/*
 * Holds a trip estimate's pickup ETA, distance and duration as they are deserialized, and converts
 * the ETA and duration from seconds into minutes for callers. A total of -1 marks a missing ETA or
 * duration.
 */
package com.zalretro.passenger.booking.estimate

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.math.ceil

abstract class Estimate2 : Serializable {

    @SerializedName("pickup_eta")
    private var pickupEtaSeconds: Int? = null

    @SerializedName("distance")
    private var distance: TotalFare? = null

    @SerializedName("duration")
    private var durationSeconds: TotalFare? = null

    constructor()

    constructor(estimate: Estimate2?) : this() {
        if (estimate != null) {
            pickupEtaSeconds = estimate.pickupEtaSeconds
            // When copying, a missing distance or duration becomes a total of 0 rather than null,
            // so the copy reports a valid duration.
            distance = TotalFare(estimate.distance?.total ?: 0)
            durationSeconds = TotalFare(estimate.durationSeconds?.total ?: 0)
        }
    }

    /**
     * Pickup ETA in minutes
     */
    fun getPickupEta(): Int? {
        // Rounds up, so 61 seconds gives 2 minutes.
        return pickupEtaSeconds?.let { ceil(it / 60.0).toInt() }
    }

    fun hasPickupEta(): Boolean {
        return pickupEtaSeconds != null && pickupEtaSeconds != -1
    }

    fun getDistance(): Int {
       return distance?.total ?: 0
    }

    /**
     * Duration in minutes
     */
    fun getDuration(): Int {
        if (durationSeconds != null && durationSeconds?.total != -1) {
            // Rounds to the nearest minute, so 89 seconds gives 1 and 90 seconds gives 2.
            return Math.round((durationSeconds?.total ?: 0).toDouble() / 60.0).toInt()
        }
        return 0
    }

    fun getDurationSeconds(): Int {
        var duration = 0
        // Returns 0 when there is no valid duration.
        if (hasDuration()) {
            duration = if (durationSeconds != null) durationSeconds?.total ?: 0 else 0
        }
        return duration
    }

    /**
     * Does the estimate have a valid duration?
     */
    fun hasDuration(): Boolean {
        // A null holder, a null total and -1 all count as no duration.
        return (durationSeconds?.total ?: -1) != -1
    }

    fun setPickupEtaSeconds(pickupEtaSeconds: Int?) {
        this.pickupEtaSeconds = pickupEtaSeconds
    }

    fun setDurationSeconds(integer: Int?) {
        this.durationSeconds = if (integer != null) TotalFare(integer) else null
    }
}
