/*
 * Cancels a pool offer that was sent earlier. getPendingRequest does nothing for a null offer;
 * otherwise it registers activity and sends a cancel request keyed by the offer id. The wrapper
 * unregisters activity and forwards results to the optional delegate, falling back to default
 * failure handling when there is none.
 */
package com.zalretro.passenger.controller.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferSendCancelRequest
import com.zalretro.passenger.ride.RideOffer

class PoolOfferCancelController(context: Context, val delegate: PoolOfferSendCancelRequest.Listener?) :
    BaseRequestController<PoolOfferSendCancelRequest, PoolOfferSendCancelRequest.ResponseData>(
        context
    ) {
    /**
     * Sends the cancel for offer.id. A null offer skips both registerActivity and the request.
     */
    fun getPendingRequest(offer: RideOffer?) {
        if (offer != null) {
            registerActivity()
            val params = PoolOfferSendCancelRequest.Parameters(offer.id)
            sendRequest(PoolOfferSendCancelRequest(context!!, params, wrapper))
        }
    }

    //Callback Wrapper handles no activity state
    private val wrapper: PoolOfferSendCancelRequest.Listener = object : PoolOfferSendCancelRequest.Listener() {
        override fun onSuccess(responseData: PoolOfferSendCancelRequest.ResponseData) {
            super@PoolOfferCancelController.unregisterActivity()
            delegate?.onSuccess(responseData)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            super@PoolOfferCancelController.unregisterActivity()
            return delegate?.onFailure(exception) ?: super.onFailure(exception)
        }
    }
}
