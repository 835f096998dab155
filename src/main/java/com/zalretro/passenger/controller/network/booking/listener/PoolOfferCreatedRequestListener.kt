/*
 * Carries the event for a newly created pool offer from
 * SplytEndpoint.PASSENGER_PoolLookup_Offer_Created to the delegate. Through the shared base
 * listener, its payload type bundles the match the offer belongs to with the offer itself.
 */
package com.zalretro.passenger.controller.network.booking.listener

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRemoteRequestListener
import com.zalretro.passenger.ride.RideMatch
import com.zalretro.passenger.ride.RideOffer
import java.lang.reflect.Type

class PoolOfferCreatedRequestListener : SplytBaseRemoteRequestListener<PoolOfferCreatedRequestListener.Parameters> {

    constructor(delegate: RequestListener<PoolOfferCreatedRequestListener.Parameters>)
        : super(SplytEndpoint.PASSENGER_PoolLookup_Offer_Created, delegate)

    override fun getParametersType(): Type {
        return object : TypeToken<PoolOfferCreatedRequestListener.Parameters>() {}.type
    }

    /**
     * The "match" and "offer" keys fill their fields independently, so either one may be null
     * while the other is set.
     */
    class Parameters
        : com.zalretro.network.c.Parameters() {
        @SerializedName("match")
        var match: RideMatch? = null
        @SerializedName("offer")
        var offer: RideOffer? = null
    }
}
