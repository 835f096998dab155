/*
 * Cancels an ongoing driver lookup, then refreshes the user profile before the cancellation is
 * reported as successful. Control runs from execute to the cancel request, then fetchProfile and
 * ProfileRetriever, and only then to the caller listener. The activity registered in execute stays
 * registered across both requests. It is unregistered when the cancel request fails, or when the
 * profile request succeeds or fails.
 */
package com.zalretro.passenger.controller.journey

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.CancelDriverLookupRequest
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.controller.account.ProfileRetriever

class CancelDriverLookupController(context: Context, val listener: CancelDriverLookupRequest.Listener?) : BaseRequestController<CancelDriverLookupRequest, CancelDriverLookupRequest.ResponseData?>(context) {
    private val innerListener: CancelDriverLookupRequest.Listener = object : CancelDriverLookupRequest.Listener() {
        override fun onSuccess(responseData: CancelDriverLookupRequest.ResponseData) {
            // Activity is not unregistered here because the profile request is still pending, and
            // its listener does that.
            fetchProfile(responseData)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            unregisterActivity()
            return if (listener != null) {
                listener.onFailure(e)
            } else super.onFailure(e)
        }
    }

    fun execute() {
        if (context != null) {
            registerActivity()
            val parameters = CancelDriverLookupRequest.Parameters()
            sendRequest(CancelDriverLookupRequest(context, parameters, innerListener))
        }
    }

    // The profile is refreshed before the cancellation result is passed on
    private fun fetchProfile(responseData: CancelDriverLookupRequest.ResponseData) {
        val profileListener: RetrieveProfileRequest.Listener = object : RetrieveProfileRequest.Listener() {
            override fun onSuccess(data: RetrieveProfileRequest.ResponseData?) {
                unregisterActivity()
                if (listener != null) {
                    // The cancellation response captured from the outer call is forwarded, and the
                    // retrieved profile data is not passed on.
                    listener.onSuccess(responseData)
                }
            }

            override fun onFailure(e: NetworkException?): Boolean {
                unregisterActivity()
                return if (listener != null) {
                    // A profile retrieval error reaches the caller through the same onFailure as a
                    // cancellation error.
                    listener.onFailure(e)
                } else super.onFailure(e)
            }
        }
        ProfileRetriever(context, profileListener).requestProfile()
    }
}
