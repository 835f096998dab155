/*
 * Fetches the passenger's outstanding payments from the PASSENGER_Payment_Outstanding_List
 * endpoint and hands the list to a listener. The request sends Parameters with no fields of its
 * own. getResponseDataType tells the base request to parse the reply into ResponseData, which
 * onReceivedResponse forwards to onSuccess without a null check. Errors are routed to onFailure
 * through onReceivedException.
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
import com.zalretro.passenger.model.OutstandingPayment

import java.lang.reflect.Type

class GetOutstandingPaymentsRequest(context: Context?, parameters: Parameters?, listener: Listener?) :
    SplytBaseRequest<GetOutstandingPaymentsRequest.Parameters, GetOutstandingPaymentsRequest.ResponseData, GetOutstandingPaymentsRequest.Listener>(
        context,
        SplytEndpoint.PASSENGER_Payment_Outstanding_List,
        parameters,
        listener
    ) {

    override fun onReceivedResponse(response: NetworkResponse?, data: ResponseData?) {
        if (delegate != null)
            // onSuccess is called even with null data, so listeners must handle both a null
            // ResponseData and a null list.
            delegate!!.onSuccess(data)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<ResponseData?>() {}.getType()
    }

    /**
     * Has no fields; the endpoint is queried without any extra arguments.
     */
    class Parameters() : com.zalretro.network.c.Parameters()
    class ResponseData() : Response {
        /**
         * Stays null when the reply lacks the "outstanding_payments" key. An empty JSON array
         * gives an empty list instead.
         */
        @SerializedName("outstanding_payments")
        var outstandingPayments: List<OutstandingPayment>? = null
    }


    abstract class Listener : Message() {

        abstract fun onSuccess(data: ResponseData?)

        open fun onFailure(exception: NetworkException?): Boolean {
            // The default of false reports the exception as not handled.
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
