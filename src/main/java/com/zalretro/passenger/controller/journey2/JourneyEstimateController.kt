/*
 * Sends a journey estimate request for a quote's pickup and dropoff and forwards the result to the
 * delegate listener. setRequest checks that the quote has both locations, then sendEstimate builds
 * parameters with a classic booking configuration and passes the request, with an internal wrapper
 * listener, to the base controller's sendRequest. The wrapper unregisters activity on either
 * outcome. It passes results on only while the active flag is set, which deactivate clears so that
 * later responses are dropped.
 */
package com.zalretro.passenger.controller.journey2

import android.content.Context
import com.zalretro.common.model.Geopoint
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.calculations.JourneyEstimateRequest
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.booking.BookingRequest
import com.zalretro.passenger.booking.types.JourneyType
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.util.PaymentTypeUtil
import java.util.Date

class JourneyEstimateController(context: Context, val delegate: JourneyEstimateRequest.Listener) :
    BaseRequestController<JourneyEstimateRequest, JourneyEstimateRequest.ResponseData>(context) {
    /**
     * Does nothing when either point is null. futureRideTime becomes the departure date only when
     * PaymentTypeUtil.isPrebooking accepts it; otherwise departureTime stays null.
     */
    private fun sendEstimate(pickup: Geopoint?, dropoff: Geopoint?, futureRideTime: Long) {
        if (pickup != null && dropoff != null) {
            val dateToCalc: Date?
            if (PaymentTypeUtil.isPrebooking(futureRideTime)) dateToCalc = Date(futureRideTime)
            else dateToCalc = null
            val params = JourneyEstimateRequest.Parameters(pickup, dropoff, departureTime = dateToCalc)
            params.configuration = BookingRequest(JourneyType.CLASSIC)
            params.configuration?.setSelectedParams(futureRideTime)
            sendRequest(
                JourneyEstimateRequest(context!!, params, wrapper)
            )
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setRequest(request: RideQuote): JourneyEstimateController {
        if (request.hasBothLocations()) {
            val pickup = request.pickup?.location
            val dropoff = request.dropoff?.location
            sendEstimate(pickup, dropoff, request.futureRideTime)
        }
        return this
    }


    /**
     * Nothing here sets it back to true, so once deactivated the controller stays silent for every
     * later response.
     */
    private var active: Boolean = true

    //Callback Wrapper handles no activity state
    private val wrapper: JourneyEstimateRequest.Listener = object : JourneyEstimateRequest.Listener() {
        override fun onSuccess(responseData: JourneyEstimateRequest.ResponseData) {
            super@JourneyEstimateController.unregisterActivity()
            if (active) {
                delegate.onSuccess(responseData)
            }
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            super@JourneyEstimateController.unregisterActivity()
            // While inactive, the delegate is skipped and the result is the inverse of
            // DebugConfig.isDebugEnabled.
            return if (active) {
                delegate.onFailure(exception)
            } else !DebugConfig.isDebugEnabled
        }
    }

    fun deactivate() {
        active = false
    }


}
