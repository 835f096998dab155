/*
 * Fetches the user's referral promo code, saves it in AppConfig and then passes the response to a
 * required delegate. fetch calls registerActivity before sending, and both internal callbacks call
 * unregisterActivity first. On success, the saving step runs before the delegate, so any code the
 * delegate runs can already read the new value from AppConfig. On failure, AppConfig is left
 * unchanged and the delegate's onFailure result is returned.
 */
package com.zalretro.passenger.controller.promocode

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.promocode.GetReferralPromoCodeRequest
import com.zalretro.passenger.util.AppConfig

class GetReferralPromoCodeController(
    context: Context,
    private val delegate: GetReferralPromoCodeRequest.Listener
) :
    BaseRequestController<GetReferralPromoCodeRequest, GetReferralPromoCodeRequest.ResponseData>(
        context
    ) {

    fun getDelegate(): GetReferralPromoCodeRequest.Listener {
        return delegate
    }

    private val internalListener: GetReferralPromoCodeRequest.Listener =
        object : GetReferralPromoCodeRequest.Listener() {
            override fun onSuccess(responseData: GetReferralPromoCodeRequest.ResponseData) {
                unregisterActivity()
                // A missing referralPromoCode yields null here, and that null is passed on to
                // AppConfig.
                val promoCode = responseData.referralPromoCode
                // Writing before notifying the delegate means it sees the updated config,
                // including a null code when the response had none.
                AppConfig.setReferralPromoCode(promoCode?.code)
                delegate.onSuccess(responseData)
            }

            override fun onFailure(exception: NetworkException?): Boolean {
                unregisterActivity()
                // The delegate alone decides the failure result; no config is written on this
                // path.
                return delegate.onFailure(exception)
            }
        }

    /**
     * Each call sends another request and registers activity again; nothing prevents overlapping
     * fetches.
     */
    fun fetch() {
        registerActivity()
        val parameters = GetReferralPromoCodeRequest.Parameters()
        val request = GetReferralPromoCodeRequest(context, parameters, internalListener)
        sendRequest(request)
    }
}
