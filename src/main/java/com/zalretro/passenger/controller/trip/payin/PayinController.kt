/*
 * Fetches the pay-in for one journey: fetchPayin registers activity and sends a request keyed by
 * journeyId, and requestListener unregisters on success or failure before forwarding to mListener.
 */
package com.zalretro.passenger.controller.trip.payin

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.payin.GetPayinRequest

public class PayinController(context: Context, val mListener: GetPayinRequest.Listener?) : BaseRequestController<GetPayinRequest, GetPayinRequest.ResponseData>(context) {

    private val requestListener = object : GetPayinRequest.Listener() {
        override fun onSuccess(data: GetPayinRequest.ResponseData?) {
            unregisterActivity()
            if (mListener != null) mListener.onSuccess(data)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            unregisterActivity()
            // Without an mListener, a failure returns false.
            return if (mListener != null) mListener.onFailure(e) else false
        }
    }

    fun fetchPayin(journeyId: String) {
        // Paired with the unregisterActivity calls in requestListener, one for each completed
        // request.
        registerActivity()
        val params = GetPayinRequest.Parameters(journeyId)
        sendRequest(GetPayinRequest(context, params, requestListener))
    }

}
