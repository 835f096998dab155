/*
 * Accepts or rejects a pool offer. respond maps the boolean to an OfferResponse and calls
 * sendResponse, which registers activity and sends the request through a wrapper. The wrapper
 * routes success through onRetry, which unregisters activity and hands the original request and
 * data to the delegate. shouldRetry returns the delegate's onFailure result or falls back to the
 * base decision.
 */
package com.zalretro.passenger.controller.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferRespondRequest
import com.zalretro.passenger.ride.RideOffer
import com.zalretro.passenger.ride.RideOffer.OfferResponse

class PoolOfferRespondController(
    context: Context,
    val delegate: PoolOfferRespondRequest.Listener?
) :
    BaseRequestController<PoolOfferRespondRequest, PoolOfferRespondRequest.ResponseData>(context) {
    /**
     * A null offer is sent with an empty id rather than skipped.
     */
    fun respond(offer: RideOffer?, accept: Boolean) {
        sendResponse(
            offer?.id ?: "",
            if (accept) OfferResponse.ACCEPT else OfferResponse.REJECT
        )
    }

    fun sendResponse(offerId: String, response: OfferResponse) {
        registerActivity()
        val params = PoolOfferRespondRequest.Parameters(offerId, response)
        sendRequest(PoolOfferRespondRequest(context!!, params, wrapper))
    }

    /**
     * The wrapper's onSuccess calls this override as well, so each success reaches the delegate's
     * two-argument onSuccess from here.
     */
    override fun onRetry(
        originalRequest: PoolOfferRespondRequest,
        data: PoolOfferRespondRequest.ResponseData?
    ) {
        super.unregisterActivity()
        delegate?.onSuccess(originalRequest, data)
    }

    /**
     * With no delegate, the base controller's shouldRetry decides.
     */
    override fun shouldRetry(
        originalRequest: PoolOfferRespondRequest,
        data: PoolOfferRespondRequest.ResponseData?, e1: NetworkException?
    ): Boolean =
        delegate?.onFailure(e1) ?: super.shouldRetry(originalRequest, data, e1)


    //Callback Wrapper handles no activity state
    private val wrapper: PoolOfferRespondRequest.Listener =
        object : PoolOfferRespondRequest.Listener() {
            override fun onSuccess(
                originalRequest: PoolOfferRespondRequest,
                data: PoolOfferRespondRequest.ResponseData?
            ) {
                onRetry(originalRequest, data)
            }

            override fun onFailure(exception: NetworkException?): Boolean {
                super@PoolOfferRespondController.unregisterActivity()
                return delegate?.onFailure(exception) ?: super.onFailure(exception)
            }
        }
}
