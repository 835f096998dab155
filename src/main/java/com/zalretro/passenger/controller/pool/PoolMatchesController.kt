/*
 * Fetches all pool matches and passes the response straight to a required delegate. fetchAll
 * builds default parameters and sends the request through a wrapper that unregisters activity
 * before forwarding either outcome.
 */
package com.zalretro.passenger.controller.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.pool.PoolMatchesGetAllRequest

/**
 * context is accepted as nullable, but fetchAll dereferences the base context with !!, so it must
 * be non-null by the time of fetching.
 */
class PoolMatchesController(
    context: Context?,
    val delegate: PoolMatchesGetAllRequest.Listener
) :
    BaseRequestController<PoolMatchesGetAllRequest, PoolMatchesGetAllRequest.ResponseData>(context) {
    fun fetchAll() {
        val parameters = PoolMatchesGetAllRequest.Parameters()
        sendRequest(PoolMatchesGetAllRequest(context!!, parameters, wrapper))
    }


    //Callback Wrapper handles no activity state
    private val wrapper: PoolMatchesGetAllRequest.Listener = object : PoolMatchesGetAllRequest.Listener() {
        override fun onSuccess(responseData: PoolMatchesGetAllRequest.ResponseData) {
            super@PoolMatchesController.unregisterActivity()
            delegate.onSuccess(responseData)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            super@PoolMatchesController.unregisterActivity()
            return delegate.onFailure(exception)
        }
    }
}
