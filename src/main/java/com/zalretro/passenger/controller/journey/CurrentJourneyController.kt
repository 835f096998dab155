/*
 * Fetches the current journey and hands the result straight to an optional listener. Unlike the
 * cancel controllers, it never registers or unregisters activity. It also accepts a null context,
 * in which case execute sends nothing.
 */
package com.zalretro.passenger.controller.journey

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.GetCurrentJourneyRequest

class CurrentJourneyController(context: Context?, val listener: GetCurrentJourneyRequest.Listener?) : BaseRequestController<GetCurrentJourneyRequest, GetCurrentJourneyRequest.ResponseData?>(context) {
    private val innerListener: GetCurrentJourneyRequest.Listener = object : GetCurrentJourneyRequest.Listener() {
        override fun onSuccess(responseData: GetCurrentJourneyRequest.ResponseData) {
            if (listener != null) {
                listener.onSuccess(responseData)
            }
        }

        override fun onFailure(e: NetworkException?): Boolean {
            return if (listener != null) {
                listener.onFailure(e)
            } else false
        }
    }

    fun execute() {
        if (context != null) {
            val parameters = GetCurrentJourneyRequest.Parameters()
            sendRequest(GetCurrentJourneyRequest(context, parameters, innerListener))
        }
    }
}
