/*
 * Fetches the current driver lookup and caches it: fetch builds a request with empty parameters
 * wired to requestListener, which writes the result into UserSession before passing it on to
 * mListener.
 */
package com.zalretro.passenger.controller.trip.lookup

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.lookup.GetCurrentDriverLookupRequest
import com.zalretro.passenger.session.UserSession

public class CurrentDriverLookupController(context: Context?, val mListener: GetCurrentDriverLookupRequest.Listener?) : BaseRequestController<GetCurrentDriverLookupRequest, GetCurrentDriverLookupRequest.ResponseData>(context) {

    /**
     * The value is stored in UserSession before mListener is notified, so the session already
     * holds it when the caller's onSuccess runs. Failures fall back to the base listener's result
     * when no mListener was given.
     */
    private val requestListener = object : GetCurrentDriverLookupRequest.Listener() {

        override fun onSuccess(responseData: GetCurrentDriverLookupRequest.ResponseData) {
            UserSession.driverLookup = responseData.driverLookup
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

    fun fetch() {
        val context = this.context
        if (context != null) {
            val params = GetCurrentDriverLookupRequest.Parameters()
            sendRequest(GetCurrentDriverLookupRequest(context, params, requestListener))
        }
    }
}
