/*
 * Fetches outstanding payments with a request that has empty parameters. Activity is registered
 * before sending and unregistered in whichever requestListener callback runs, before mListener
 * hears the result.
 */
package com.zalretro.passenger.controller.trip.payment

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.payment.GetOutstandingPaymentsRequest

/**
 * Gets the outstanding payments.
 */
public class OutstandingPaymentsController(context: Context, val mListener: GetOutstandingPaymentsRequest.Listener?) : BaseRequestController<GetOutstandingPaymentsRequest, GetOutstandingPaymentsRequest.ResponseData>(context) {

    private val requestListener = object : GetOutstandingPaymentsRequest.Listener() {

        override fun onSuccess(data: GetOutstandingPaymentsRequest.ResponseData?) {
            unregisterActivity()
            mListener?.onSuccess(data)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            unregisterActivity()
            // mListener.onFailure returns a non-null Boolean, so the base listener's onFailure is
            // used only when no mListener was supplied.
            return mListener?.onFailure(e) ?: super.onFailure(e)
        }
    }

    /**
     * Fetches the outstanding payments.
     */
    fun fetch() {
        // Registered before the send so the activity is held until a callback releases it.
        registerActivity()
        val params = GetOutstandingPaymentsRequest.Parameters()
        sendRequest(GetOutstandingPaymentsRequest(context, params, requestListener))
    }

}
