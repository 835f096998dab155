/*
 * Converts an ongoing pool lookup into a classic booking. sendConvert registers activity and sends
 * a request whose parameters carry a Flags(true) value and a classic BookingRequest configured
 * from the quote's future ride time. Each wrapper callback forwards to the optional delegate and
 * falls back to the listener's own behaviour when there is none. Success and failure also
 * unregister activity first.
 */
package com.zalretro.passenger.controller.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.pool.PoolLookupConvertToClassicRequest
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.booking.BookingRequest
import com.zalretro.passenger.booking.types.JourneyType
import com.zalretro.passenger.config.ApiError

class PoolLookupConvertToClassicController(
    context: Context,
    val delegate: PoolLookupConvertToClassicRequest.Listener?
) :
    BaseRequestController<PoolLookupConvertToClassicRequest, PoolLookupConvertToClassicRequest.ResponseData>(
        context
    ) {
    fun sendConvert(request: RideQuote?) {
        registerActivity()
        val flags = PoolLookupConvertToClassicRequest.Flags(true)
        val params = PoolLookupConvertToClassicRequest.Parameters(
            flags,
            BookingRequest(JourneyType.CLASSIC)
        )
        // A null quote passes null as the time, and the safe call sets nothing if configuration is
        // null.
        params.configuration?.setSelectedParams(request?.futureRideTime)
        sendRequest(PoolLookupConvertToClassicRequest(context!!, params, wrapper))
    }

    //Callback Wrapper handles no activity state
    private val wrapper: PoolLookupConvertToClassicRequest.Listener = object : PoolLookupConvertToClassicRequest.Listener() {
        override fun onSuccess(responseData: PoolLookupConvertToClassicRequest.ResponseData) {
            super@PoolLookupConvertToClassicController.unregisterActivity()
            if (delegate != null) {
                delegate.onSuccess(responseData)
            }
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            super@PoolLookupConvertToClassicController.unregisterActivity()
            return delegate?.onFailure(exception) ?: super.onFailure(exception)
        }

        // Returns true when there is no delegate. Unlike the success and failure callbacks, this
        // one does not unregister activity.
        override fun beforeExceptionDialogShown(error: ApiError): Boolean {
            return delegate?.beforeExceptionDialogShown(error)
                ?: true
        }


    }
}
