/*
 * Fetches the promo-code list and passes the result to a required delegate. fetch calls
 * registerActivity before sending, and the internal listener calls unregisterActivity before
 * forwarding either outcome. Because delegate is non-null, its onFailure result is always
 * returned, with no fallback to the base listener.
 */
package com.zalretro.passenger.controller.promocode

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.promocode.GetPromoCodeListRequest

class GetPromoCodeListController(
    context: Context,
    private val delegate: GetPromoCodeListRequest.Listener
) : BaseRequestController<GetPromoCodeListRequest, GetPromoCodeListRequest.ResponseData>(context) {

    fun getDelegate(): GetPromoCodeListRequest.Listener {
        return delegate
    }

    /**
     * Wraps the delegate so that the activity release always happens before the delegate is
     * called.
     */
    private val internalListener: GetPromoCodeListRequest.Listener =
        object : GetPromoCodeListRequest.Listener() {
            override fun onSuccess(responseData: GetPromoCodeListRequest.ResponseData) {
                unregisterActivity()
                delegate.onSuccess(responseData)
            }

            override fun onFailure(exception: NetworkException?): Boolean {
                unregisterActivity()
                // The delegate alone decides the failure result.
                return delegate.onFailure(exception)
            }
        }

    /**
     * Each call sends a fresh request; there is no guard against a request already in flight.
     */
    fun fetch() {
        registerActivity()
        val parameters = GetPromoCodeListRequest.Parameters()
        val request = GetPromoCodeListRequest(context, parameters, internalListener)
        sendRequest(request)
    }
}
