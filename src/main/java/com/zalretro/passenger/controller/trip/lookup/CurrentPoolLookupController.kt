/*
 * Fetches the current pool lookup, stores it in UserSession.poolLookup, then hands the response to
 * the optional mListener. Failures go to mListener or, without one, to the base listener's default
 * result.
 */
package com.zalretro.passenger.controller.trip.lookup

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.lookup.GetCurrentPoolLookupRequest
import com.zalretro.passenger.session.UserSession

public class CurrentPoolLookupController(context: Context?, val mListener: GetCurrentPoolLookupRequest.Listener?) : BaseRequestController<GetCurrentPoolLookupRequest, GetCurrentPoolLookupRequest.ResponseData>(context) {

    private val requestListener = object : GetCurrentPoolLookupRequest.Listener() {

        override fun onSuccess(responseData: GetCurrentPoolLookupRequest.ResponseData) {
            UserSession.poolLookup = responseData.pool
            if (mListener != null) {
                mListener.onSuccess(responseData)
            }
        }

        override fun onFailure(e: NetworkException?): Boolean {
            return if (mListener != null) {
                mListener.onFailure(e)
            } else super.onFailure(e)
        }
    }

    /**
     * Does nothing when the controller's context is null, so neither listener is called in that
     * case. Unlike the payment controllers, no activity is registered around this request.
     */
    fun fetch() {
        val context = this.context
        if (context != null) {
            val params = GetCurrentPoolLookupRequest.Parameters()
            sendRequest(GetCurrentPoolLookupRequest(context, params, requestListener))
        }
    }
}
