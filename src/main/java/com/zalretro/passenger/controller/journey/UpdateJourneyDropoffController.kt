/*
 * Sends a new dropoff geocode for the journey and passes the server result to an optional
 * listener. No activity is registered. When no listener is given, failures go to the base
 * listener's own onFailure.
 */
package com.zalretro.passenger.controller.journey

import android.content.Context
import com.zalretro.common.model.Geocode
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.UpdateJourneyDropoffRequest

class UpdateJourneyDropoffController(context: Context, val listener: UpdateJourneyDropoffRequest.Listener?) : BaseRequestController<UpdateJourneyDropoffRequest, UpdateJourneyDropoffRequest.ResponseData?>(context) {
    private val innerListener: UpdateJourneyDropoffRequest.Listener = object : UpdateJourneyDropoffRequest.Listener() {
        override fun onSuccess(responseData: UpdateJourneyDropoffRequest.ResponseData) {
            if (listener != null) {
                listener.onSuccess(responseData)
            }
        }

        override fun onFailure(e: NetworkException?): Boolean {
            return if (listener != null) {
                listener.onFailure(e)
            } else super.onFailure(e)
        }
    }

    fun updateDropoff(geocode: Geocode) {
        // With a null context the update is dropped and no callback fires.
        if (context != null) {
            val parameters = UpdateJourneyDropoffRequest.Parameters()
            parameters.dropoff = geocode
            sendRequest(UpdateJourneyDropoffRequest(context, parameters, innerListener))
        }
    }
}
