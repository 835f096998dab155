/*
 * Fetches the details of one pool offer by id and forwards the response to a required delegate.
 * Neither fetchDetails nor the wrapper touches activity registration; the wrapper only relays the
 * success data and returns the delegate's failure result.
 */
package com.zalretro.passenger.controller.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferGetDetailsRequest

class PoolOfferDetailsController(context: Context, val delegate: PoolOfferGetDetailsRequest.Listener) :
    BaseRequestController<PoolOfferGetDetailsRequest, PoolOfferGetDetailsRequest.ResponseData>(
        context
    ) {
    /**
     * offerId is passed through unchanged. Sending requires the base context to be non-null.
     */
    fun fetchDetails(offerId: String) {
        val parameters = PoolOfferGetDetailsRequest.Parameters(offerId)

        sendRequest(PoolOfferGetDetailsRequest(this.context!!, parameters, wrapper))
    }


    private val wrapper: PoolOfferGetDetailsRequest.Listener = object : PoolOfferGetDetailsRequest.Listener() {
        override fun onSuccess(responseData: PoolOfferGetDetailsRequest.ResponseData) {
            delegate.onSuccess(responseData)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            return delegate.onFailure(exception)
        }
    }
}
