/*
 * Submits a promo code and forwards the result to an optional caller listener. The activity
 * registered in submit is released on both success and failure before the caller is told.
 */
package com.zalretro.passenger.controller.account

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.user.SubmitPromoCodeRequest

class PromoCodeController(context: Context, val listener: SubmitPromoCodeRequest.Listener?) : BaseRequestController<SubmitPromoCodeRequest, SubmitPromoCodeRequest.ResponseData>(context) {

    private val innerListener = object : SubmitPromoCodeRequest.Listener() {
        override fun onSuccess(data: SubmitPromoCodeRequest.ResponseData?) {
            unregisterActivity()
            listener?.onSuccess(data)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            unregisterActivity()
            // With no caller listener, the base Listener's onFailure decides the return value.
            return listener?.onFailure(e) ?: super.onFailure(e)
        }
    }

    /**
     * The code is sent as given, with no check, so an empty string is submitted too.
     */
    fun submit(promoCode: String) {
        registerActivity()
        val parameters = SubmitPromoCodeRequest.Parameters(promoCode)
        sendRequest(SubmitPromoCodeRequest(context, parameters, innerListener))
    }

}
