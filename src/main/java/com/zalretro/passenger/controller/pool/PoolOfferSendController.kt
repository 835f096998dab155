/*
 * Sends a pool offer for a chosen match and reports the outcome through OfferSendListener.
 * sendOffer stores the match in offer and sends a request for the match id. The wrapper
 * unregisters activity and, on success, passes the stored match together with a RideOffer built
 * from the returned offerId.
 */
package com.zalretro.passenger.controller.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferSendRequest
import com.zalretro.passenger.ride.RideMatch
import com.zalretro.passenger.ride.RideOffer

class PoolOfferSendController(context: Context, val listener: OfferSendListener?) :
    BaseRequestController<PoolOfferSendRequest, PoolOfferSendRequest.ResponseData>(context) {
    /**
     * Set on the first send and never cleared here, so each instance sends at most one offer.
     * Later calls, and calls with a null match, do nothing.
     */
    private var offer: RideMatch? = null
    fun sendOffer(match: RideMatch?) {
        if (offer == null && match != null) {
            registerActivity()
            offer = match
            val parameters = PoolOfferSendRequest.Parameters(match.id)
            sendRequest(PoolOfferSendRequest(context!!, parameters, wrapper))
        }
    }

    //Callback Wrapper handles no activity state
    private val wrapper: PoolOfferSendRequest.Listener = object : PoolOfferSendRequest.Listener() {
        override fun onSuccess(responseData: PoolOfferSendRequest.ResponseData) {
            super@PoolOfferSendController.unregisterActivity()
            listener?.handleSuccess(offer, RideOffer(responseData.offerId), responseData)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            super@PoolOfferSendController.unregisterActivity()
            // Without a listener, the request listener's default failure handling is used.
            return listener?.handleFailure(exception) ?: super.onFailure(exception)
        }
    }

    interface OfferSendListener {
        fun handleSuccess(
            match: RideMatch?,
            offer: RideOffer?,
            responseData: PoolOfferSendRequest.ResponseData
        )

        fun handleFailure(exception: NetworkException?): Boolean
    }
}
