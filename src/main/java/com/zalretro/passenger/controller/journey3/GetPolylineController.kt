/*
 * Supplies a route polyline for a journey, either from the journey itself or by asking the server.
 * requestPolyline is the entry point: it skips null journeys, answers at once when the journey
 * already carries a polyline, and otherwise calls fetch. fetch builds a request whose listener,
 * made by createListener, is bound to that one journey, so each response is reported against the
 * journey it was asked for. Results reach the caller through the PolylineListener callbacks,
 * passing the journey cast to Ride?.
 */
package com.zalretro.passenger.controller.journey3

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.booking.estimate.RoutePath
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.rides.GetPolylineForJourneyRequest

class GetPolylineController(
    context: Context,
    private val listener: PolylineListener?
) : BaseRequestController<GetPolylineForJourneyRequest, GetPolylineForJourneyRequest.ResponseData>(
    context
) {
    fun getListener(): PolylineListener? {
        return listener
    }

    /**
     * Sends the request unconditionally, even if the journey already has a polyline;
     * requestPolyline is the path that avoids that network call.
     */
    fun fetch(journey: RoutePath) {
        val parameters = GetPolylineForJourneyRequest.Parameters()
        parameters.journeyId = journey.id
        val request =
            GetPolylineForJourneyRequest(context, parameters, createListener(journey))
        sendRequest(request)
    }

    fun requestPolyline(journey: RoutePath?) {
        if (journey == null) return
        // The local polyline goes straight to the listener without any request, so no failure
        // callback can happen on this path.
        if (journey.hasPolyline()) notifyPolyline(journey as Ride?, journey.polyline)
        else fetch(journey)
    }

    private fun deliver(journey: RoutePath, polyline: String?) {
        notifyPolyline(journey as Ride?, polyline)
    }

    private fun notifyPolyline(journey: Ride?, polyline: String?) {
        listener?.onPolylineReceived(journey, polyline)
    }

    /**
     * A fresh listener is made per request so that the journey captured here travels with its own
     * response.
     */
    private fun createListener(journey: RoutePath): GetPolylineForJourneyRequest.Listener {
        return object : GetPolylineForJourneyRequest.Listener() {
            override fun onSuccess(responseData: GetPolylineForJourneyRequest.ResponseData) {
                deliver(journey, responseData.polyline)
            }

            override fun onFailure(exception: NetworkException?): Boolean {
                // The caller's onPolylineFailed result is returned; when listener is null the
                // inherited onFailure is used instead.
                return listener?.onPolylineFailed(journey as Ride?, exception) ?: super.onFailure(
                    exception
                )
            }
        }
    }

    /**
     * Both callbacks have defaults, so a subclass overrides only what it needs; the default
     * failure handler returns false.
     */
    abstract class PolylineListener {
        open fun onPolylineReceived(journey: Ride?, polyline: String?) {}
        open fun onPolylineFailed(
            journey: Ride?,
            exception: NetworkException?
        ): Boolean {
            return false
        }
    }
}
