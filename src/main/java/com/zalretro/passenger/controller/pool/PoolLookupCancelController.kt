/*
 * Cancels the current pool lookup and, on success, clears the pool id of the cached passenger.
 * sendCancel registers activity and sends a request with default parameters through a wrapper
 * listener. The wrapper unregisters activity on both outcomes before it updates the cache or calls
 * the optional delegate.
 */
package com.zalretro.passenger.controller.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.pool.PoolLookupCancelRequest
import com.zalretro.passenger.cache.ApplicationStateCache

class PoolLookupCancelController(context: Context, val delegate: PoolLookupCancelRequest.Listener?) :
    BaseRequestController<PoolLookupCancelRequest, PoolLookupCancelRequest.ResponseData>(context) {
    fun sendCancel() {
        registerActivity()
        val params = PoolLookupCancelRequest.Parameters()
        sendRequest(PoolLookupCancelRequest(context!!, params, wrapper))
    }

    //Callback Wrapper handles no activity state
    private val wrapper: PoolLookupCancelRequest.Listener =
        object : PoolLookupCancelRequest.Listener() {
            override fun onSuccess(responseData: PoolLookupCancelRequest.ResponseData) {
                super@PoolLookupCancelController.unregisterActivity()

                // Reads the cached passenger, clears poolId on its current entry, then writes the
                // passenger back to ApplicationStateCache. Because of the !!, current must be
                // non-null whenever a passenger is cached.
                val passenger = ApplicationStateCache.get().passenger
                if (passenger != null) {
                    passenger.current!!.poolId = null
                    ApplicationStateCache.passenger = passenger
                }

                if (delegate != null) {
                    delegate.onSuccess(responseData)
                }
            }

            override fun onFailure(exception: NetworkException?): Boolean {
                super@PoolLookupCancelController.unregisterActivity()
                // Without a delegate, the failure falls back to the listener's default handling.
                return delegate?.onFailure(exception) ?: super.onFailure(exception)
            }
        }


}
