/*
 * Requests partner data, wrapping each request in registerActivity and unregisterActivity:
 * requestPartner registers before sending, and both outcomes in requestListener unregister before
 * forwarding to mListener.
 */
package com.zalretro.passenger.controller.trip.partner

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.partner.GetPartnerRequest
import com.zalretro.passenger.model.partner.Partner

public class PartnerController(context: Context?, val mListener: GetPartnerRequest.Listener?) : BaseRequestController<GetPartnerRequest, GetPartnerRequest.ResponseData>(context) {

    private val requestListener = object : GetPartnerRequest.Listener() {
        override fun onSuccess(data: GetPartnerRequest.ResponseData?) {
            unregisterActivity()
            if (mListener != null) mListener.onSuccess(data)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            unregisterActivity()
            // With no mListener, a failure is reported as false rather than deferring to the base
            // listener.
            return if (mListener != null) mListener.onFailure(e) else false
        }
    }

    fun fetch() {
        // Sends a null partnerId, the same request that fetchPartner(null) makes.
        requestPartner(null)
    }

    fun fetchPartner(partner: Partner?) {
        requestPartner(partner)
    }

    private fun requestPartner(partner: Partner?) {
        registerActivity()
        // A null partner gives a null partnerId rather than an error.
        val partnerId = partner?.partnerId
        val params = GetPartnerRequest.Parameters(partnerId)
        sendRequest(GetPartnerRequest(context, params, requestListener))
    }

}
