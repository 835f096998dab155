/*
 * Sends an update for an existing pool lookup identified by poolId and reports the result through
 * the nested PoolLookupUpdateListener. sendUpdate registers activity, applies the quote's future
 * ride time to the request configuration and sends it through a wrapper. The wrapper unregisters
 * activity before it calls the listener.
 */
package com.zalretro.passenger.controller.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.pool.PoolLookupUpdateRequest
import com.zalretro.passenger.booking.estimate.RideQuote

class PoolLookupUpdateController(context: Context, val listener: PoolLookupUpdateListener?) :
    BaseRequestController<PoolLookupUpdateRequest, PoolLookupUpdateRequest.ResponseData>(context) {
    fun sendUpdate(request: RideQuote?, poolId: String?) {
        registerActivity()
        val params = PoolLookupUpdateRequest.Parameters(poolId)
        // configuration is used here without a safe call. A null quote passes null as the time.
        params.configuration.setSelectedParams(request?.futureRideTime)
        sendRequest(PoolLookupUpdateRequest(context!!, params, wrapper))
    }

    //Callback Wrapper handles no activity state
    private val wrapper: PoolLookupUpdateRequest.Listener = object : PoolLookupUpdateRequest.Listener() {
        override fun onSuccess(responseData: PoolLookupUpdateRequest.ResponseData) {
            super@PoolLookupUpdateController.unregisterActivity()
            listener?.handleSuccess(responseData)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            super@PoolLookupUpdateController.unregisterActivity()
            return listener?.handleFailure(exception) ?: super.onFailure(exception)
        }
    }

    /**
     * Callback contract for the update. The Boolean from handleFailure becomes the wrapper's
     * onFailure result; without a listener, the default handling is used.
     */
    interface PoolLookupUpdateListener {
        fun handleSuccess(responseData: PoolLookupUpdateRequest.ResponseData)
        fun handleFailure(exception: NetworkException?): Boolean
    }
}
