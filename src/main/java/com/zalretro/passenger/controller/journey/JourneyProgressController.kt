/*
 * Fetches journey progress, stores it in UserSession, posts a JourneyEvents.Paused event, and then
 * forwards the same object to an optional listener. No activity registration is done.
 * includePendingPayment is passed through to the request parameters unchanged.
 */
package com.zalretro.passenger.controller.journey

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.GetJourneyProgressRequest
import com.zalretro.passenger.ride.events.JourneyEvents
import com.zalretro.passenger.model.JourneyProgress
import com.zalretro.passenger.session.UserSession
import de.greenrobot.event.EventBus

class JourneyProgressController(context: Context, val listener: GetJourneyProgressRequest.Listener?) : BaseRequestController<GetJourneyProgressRequest, JourneyProgress?>(context) {
    private val innerListener: GetJourneyProgressRequest.Listener = object : GetJourneyProgressRequest.Listener() {
        override fun onSuccess(journeyProgress: JourneyProgress) {
            // Saved before the event is posted and the listener runs, so both can read the new
            // progress from UserSession.
            UserSession.journeyProgress = journeyProgress
            if (journeyProgress != null) {
                EventBus.getDefault().post(JourneyEvents.Paused())
            }
            if (listener != null) {
                listener.onSuccess(journeyProgress)
            }
        }

        override fun onFailure(e: NetworkException?): Boolean {
            return if (listener != null) {
                listener.onFailure(e)
            } else super.onFailure(e)
        }
    }

    fun fetch(includePendingPayment: Boolean) {
        if (context != null) {
            val parameters = GetJourneyProgressRequest.Parameters(includePendingPayment)
            sendRequest(GetJourneyProgressRequest(context, parameters, innerListener))
        }
    }
}
