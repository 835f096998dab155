/*
 * Sends a card, an ISO country code and a post code to the PASSENGER_PAYMENT_AddCard endpoint, and
 * reports the server's status and metadata to a listener. The request is marked as version "2.0"
 * when each instance is built. The reply's metadata holds the new payment method plus a redirect
 * URL and a return URL. Unlike the pay-in request, onSuccess is called even when the parsed data
 * is null, and errors reach the listener's onFailure.
 */
package com.zalretro.passenger.controller.network.payment

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.Message
import com.zalretro.network.c.Response
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response as NetworkResponse
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.data.model.Card
import com.zalretro.passenger.payment.PaymentMethod

import java.lang.reflect.Type

class AddCardRequest : SplytBaseRequest<AddCardRequest.Parameters,
        AddCardRequest.ResponseData, AddCardRequest.Listener> {

    init {
        // A Kotlin init block runs right after the super constructor call and before the
        // constructor body, so every instance has version "2.0" before any other code can use it.
        setVersion("2.0")
    }

    constructor(context: Context?, parameters: Parameters?, listener: Listener?) : super(context,
            SplytEndpoint.PASSENGER_PAYMENT_AddCard, parameters, listener) {}


    override fun onReceivedResponse(response: NetworkResponse?, data: ResponseData?) {
        // There is no null check on data, so onSuccess must cope with a null ResponseData.
        if (delegate != null)
            delegate!!.onSuccess(data)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<ResponseData?>() {}.getType()
    }

    /**
     * All three fields start as null and are only set by the caller after construction.
     */
    class Parameters() : com.zalretro.network.c.Parameters() {
        @SerializedName("card")
        var card: Card? = null

        @SerializedName("iso_country_code")
        var isoCountryCode: String? = null

        @SerializedName("post_code")
        var postCode: String? = null
    }

    /**
     * This is read from the "metadata" key of ResponseData. It holds the created payment method
     * and the two URL strings exactly as the server sent them.
     */
    class Metadata : Response {
        @SerializedName("payment")
        var payment: PaymentMethod? = null
        @SerializedName("redirect_url")
        var redirectUrl: String? = null
        @SerializedName("return_url")
        var returnUrl: String? = null
    }

    class ResponseData() : Response {
        @SerializedName("metadata")
        var metadata: Metadata? = null
        @SerializedName("status")
        var status: String? = null
    }

    abstract class Listener : Message() {

        abstract fun onSuccess(data: ResponseData?)

        /**
         * Returns false unless overridden, which reports the exception as not handled.
         */
        open fun onFailure(exception: NetworkException?): Boolean {
            return false
        }

    }

    /**
     * Handle exceptions
     *
     * @return true if the delegate handled the exception, false otherwise
     */
    override protected fun onReceivedException(exception: NetworkException?): Boolean {
        return if (delegate != null) delegate!!.onFailure(exception) else false
    }
}
