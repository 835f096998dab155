/*
 * Asks the PASSENGER_PoolLookup_Offer_Get endpoint for one offer, chosen by offerId, and the match
 * that goes with it. The reply is read into ResponseData, the offer's updateCreatedTime is run,
 * and then the data goes to the Listener's onSuccess. This class does not override
 * onReceivedException, so nothing here calls Listener.onFailure.
 */
package com.zalretro.passenger.controller.network.booking.pool

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.google.gson.annotations.SerializedName
import com.zalretro.network.c.Message
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.ride.RideMatch
import com.zalretro.passenger.ride.RideOffer
import java.lang.reflect.Type

class PoolOfferGetDetailsRequest : SplytBaseRequest<PoolOfferGetDetailsRequest.Parameters, PoolOfferGetDetailsRequest.ResponseData, PoolOfferGetDetailsRequest.Listener> {
    /**
     * The null default allows Parameters() to be built empty. The id is written under the key
     * offer_id.
     */
    class Parameters(
        @SerializedName("offer_id")
        var offerId: String? = null
    ): com.zalretro.network.c.Parameters()

    class ResponseData: com.zalretro.network.c.Response {
        /**
         * Offer and match are each null when their key is missing from the reply.
         */
        @SerializedName("offer")
        var offer: RideOffer? = null

        @SerializedName("match")
        var match: RideMatch? = null
    }

    abstract class Listener: Message() {
        abstract fun onSuccess(data: ResponseData)
        open fun onFailure(exception: NetworkException?): Boolean {
            return false
        }

    }

    constructor(
        context: Context?,
        parameters: Parameters,
        delegate: Listener
    ) : super(context, SplytEndpoint.PASSENGER_PoolLookup_Offer_Get, parameters, delegate)

    override fun getResponseDataType(): Type {
        return object : TypeToken<ResponseData>() {}.type
    }

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // A null reply ends here without telling the listener.
        if (data == null) {
            return
        }

        // Runs on the offer before the listener sees it. It is skipped when the offer is null, but
        // that data still reaches onSuccess.
        data.offer?.updateCreatedTime()

        // With no listener the reply is dropped.
        delegate?.onSuccess(data)
    }
}
