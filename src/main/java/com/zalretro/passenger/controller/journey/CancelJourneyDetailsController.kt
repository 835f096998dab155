/*
 * Fetches the details used for cancelling a journey and forwards them to an optional listener.
 * execute always shows the loading state, while fetchDetails lets a caller refresh without
 * registering activity.
 */
package com.zalretro.passenger.controller.journey

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.GetCancelJourneyDetailsRequest

class CancelJourneyDetailsController(context: Context, val listener: GetCancelJourneyDetailsRequest.Listener?) : BaseRequestController<GetCancelJourneyDetailsRequest, GetCancelJourneyDetailsRequest.ResponseData?>(context) {
    private val innerListener: GetCancelJourneyDetailsRequest.Listener = object : GetCancelJourneyDetailsRequest.Listener() {
        override fun onSuccess(responseData: GetCancelJourneyDetailsRequest.ResponseData) {
            unregisterActivity()
            if (listener != null) {
                listener.onSuccess(responseData)
            }
        }

        override fun onFailure(e: NetworkException?): Boolean {
            unregisterActivity()
            return if (listener != null) {
                listener.onFailure(e)
            } else super.onFailure(e)
        }
    }

    fun execute() {
        fetchDetails(true)
    }

    fun fetchDetails(showLoading: Boolean) {
        if (context != null) {
            // Registration depends on showLoading, but both inner callbacks call
            // unregisterActivity regardless, so fetchDetails(false) still triggers an unregister
            // on completion.
            if (showLoading) {
                registerActivity()
            }
            val parameters = GetCancelJourneyDetailsRequest.Parameters()
            sendRequest(GetCancelJourneyDetailsRequest(context, parameters, innerListener))
        }
    }
}
