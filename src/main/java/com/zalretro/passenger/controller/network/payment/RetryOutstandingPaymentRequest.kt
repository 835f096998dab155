/*
 * Asks the PASSENGER_Payment_Outstanding_Retry endpoint to retry one outstanding payment,
 * optionally with a chosen payment method. The reply body carries no fields. Unlike the other
 * requests here, both listener callbacks receive the request itself, so one listener can tell
 * several retries apart. onSuccess is called without a null check on data.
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

import java.lang.reflect.Type

class RetryOutstandingPaymentRequest(context: Context?, parameters: Parameters?, listener: Listener?) :
    SplytBaseRequest<RetryOutstandingPaymentRequest.Parameters, RetryOutstandingPaymentRequest.ResponseData, RetryOutstandingPaymentRequest.Listener>(
        context,
        SplytEndpoint.PASSENGER_Payment_Outstanding_Retry,
        parameters,
        listener
    ) {

    override fun onReceivedResponse(response: NetworkResponse?, data: ResponseData?) {
        if (delegate != null)
            // Passing this lets the listener see which retry finished, for example by reading its
            // parameters.
            delegate!!.onSuccess(this, data);
    }

    override fun getResponseDataType(): Type {
        // The TypeToken subclass keeps ResponseData's type at runtime for the parser.
        return object : TypeToken<ResponseData?>() {}.getType()
    }

    class Parameters() : com.zalretro.network.c.Parameters() {
        @SerializedName("outstanding_payment_id")
        var outstandingPaymentId: String? = null

        /**
         * The field named paymentMethodId is sent under the JSON key "pay_using". Left null, it is
         * not given a value by this class.
         */
        @SerializedName("pay_using")
        var paymentMethodId: String? = null
    }
    /**
     * Empty: the reply is parsed only to mark the retry as done.
     */
    class ResponseData() : Response

    abstract class Listener : Message() {

        abstract fun onSuccess(request: RetryOutstandingPaymentRequest, data: ResponseData?)

        /**
         * Returns false unless overridden; the request is passed so the listener knows which retry
         * failed.
         */
        open fun onFailure(request: RetryOutstandingPaymentRequest, exception: NetworkException?): Boolean {
            return false
        }

    }

    /**
     * Handle exceptions
     *
     * @return true if the delegate handled the exception, false otherwise
     */
    override protected fun onReceivedException(exception: NetworkException?): Boolean {
        return if (delegate != null) delegate!!.onFailure(this, exception) else false
    }
}
