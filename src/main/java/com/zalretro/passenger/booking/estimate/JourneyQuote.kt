package com.zalretro.passenger.booking.estimate

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Identifiable

open class JourneyQuote: Identifiable() {
    @SerializedName("id")
    override var id: String? = null

    @SerializedName("journey")
    protected var mJourney: Ride? = null

    @SerializedName("journeyRequest")
    protected var mJourneyRequest: RideQuote? = null

    fun getJourney(): Ride? = mJourney
    fun getJourneyRequest(): RideQuote? = mJourneyRequest
}
