/*
 * Quote holding a Ride and a RideQuote from the "journey" and "journeyRequest" keys, with an "id";
 * the two fields are protected, so only subclasses can change them.
 */
package com.zalretro.passenger.booking.estimate

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Identifiable

open class JourneyQuote: Identifiable() {
    @SerializedName("id")
    @get:JvmName("id") @set:JvmName("id") var id: String? = null
    override fun getId() = id
    override fun setId(id: String?) {
        this.id = id
    }

    @SerializedName("journey")
    protected var mJourney: Ride? = null

    @SerializedName("journeyRequest")
    protected var mJourneyRequest: RideQuote? = null

    fun getJourney(): Ride? = mJourney
    fun getJourneyRequest(): RideQuote? = mJourneyRequest
}
