/*
 * Carries pool-offer status changes from SplytEndpoint.PASSENGER_PoolLookup_Offer_Updated to the
 * delegate. The payload holds only the new status and no offer or match, so the receiver must
 * already know which offer it refers to.
 */
package com.zalretro.passenger.controller.network.booking.listener

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRemoteRequestListener
import com.zalretro.passenger.ride.RideOffer
import java.lang.reflect.Type

class PoolOfferUpdatedRequestListener : SplytBaseRemoteRequestListener<PoolOfferUpdatedRequestListener.Parameters> {

    constructor(delegate: RequestListener<PoolOfferUpdatedRequestListener.Parameters>)
        : super(SplytEndpoint.PASSENGER_PoolLookup_Offer_Updated, delegate)

    override fun getParametersType(): Type {
        return object : TypeToken<PoolOfferUpdatedRequestListener.Parameters>() {}.type
    }

    class Parameters
        : com.zalretro.network.c.Parameters() {
        // Holds the "status" value as a RideOffer.OfferStatus, and it stays null when the key is
        // absent.
        @SerializedName("status")
        var status: RideOffer.OfferStatus? = null
    }
}
