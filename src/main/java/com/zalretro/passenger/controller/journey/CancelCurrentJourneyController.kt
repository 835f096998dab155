/*
 * Sends a request to cancel the current journey and passes the outcome to an optional caller
 * listener. execute registers activity before sending, and the inner listener unregisters it on
 * both success and failure before forwarding, so the registration is undone whichever way the
 * request ends. Without a caller listener, failures go to the base listener's own onFailure.
 */
package com.zalretro.passenger.controller.journey

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.CancelCurrentJourneyRequest

class CancelCurrentJourneyController(context: Context, val listener: CancelCurrentJourneyRequest.Listener?) : BaseRequestController<CancelCurrentJourneyRequest, CancelCurrentJourneyRequest.ResponseData?>(context) {
    private val innerListener: CancelCurrentJourneyRequest.Listener = object : CancelCurrentJourneyRequest.Listener() {
        override fun onSuccess(responseData: CancelCurrentJourneyRequest.ResponseData) {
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
        // With a null context nothing is registered or sent, so no callback fires for this call.
        if (context != null) {
            registerActivity()
            val parameters = CancelCurrentJourneyRequest.Parameters()
            sendRequest(CancelCurrentJourneyRequest(context, parameters, innerListener))
        }
    }
}
