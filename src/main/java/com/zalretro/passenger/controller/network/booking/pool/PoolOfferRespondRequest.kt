/*
 * Sends the passenger's answer to a pool offer to the PASSENGER_PoolLookup_Offer_Respond endpoint
 * and reports the outcome it returns. The answer is the offer id plus a RideOffer.OfferResponse
 * action. On success, onReceivedResponse passes the request itself and the parsed ResponseData to
 * the Listener. On error, onReceivedException returns whatever the listener's onFailure decides.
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
import com.zalretro.passenger.ride.RideOffer
import java.lang.reflect.Type

class PoolOfferRespondRequest: SplytBaseRequest<PoolOfferRespondRequest.Parameters, PoolOfferRespondRequest.ResponseData, PoolOfferRespondRequest.Listener> {
    /**
     * Both values are read-only once built. Their null defaults let either one be left unset.
     */
    class Parameters(
        @SerializedName("offer_id")
        val offerId: String? = null,

        @SerializedName("action")
        val action: RideOffer.OfferResponse? = null,
    ): com.zalretro.network.c.Parameters()

    class ResponseData: com.zalretro.network.c.Response {
        /**
         * Null when the reply has no "result" key.
         */
        @SerializedName("result")
        var result: RideOffer.OfferOutcome? = null
    }

    abstract class Listener: Message() {
        /**
         * The request is passed back so that one listener shared by several requests can tell
         * which one replied. Data is typed as nullable, but this class only passes non-null data.
         */
        abstract fun onSuccess(request: PoolOfferRespondRequest, data: ResponseData?)
        open fun onFailure(exception: NetworkException?): Boolean {
            return false
        }
    }

    constructor(
        context: Context?,
        parameters: Parameters,
        delegate: Listener
    ) : super(context, SplytEndpoint.PASSENGER_PoolLookup_Offer_Respond, parameters, delegate)

    override fun getResponseDataType(): Type {
        return object : TypeToken<ResponseData>() {}.type
    }

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // Copied into a local so the null check below smart-casts it, and the same listener is
        // both checked and called.
        val delegate = delegate
        // A null reply or no listener means onSuccess is not called.
        if (data == null || delegate == null) {
            return
        }

        delegate.onSuccess(this, data)
    }

    /**
     * Callback method called when an exception happened during the request.
     * :param: exception The exception that has occured during the request.
     */
    override fun onReceivedException(exception: NetworkException?): Boolean {
        // False when there is no listener or when onFailure keeps its default. Otherwise it is the
        // listener's own answer.
        return delegate?.onFailure(exception) == true
    }
}
