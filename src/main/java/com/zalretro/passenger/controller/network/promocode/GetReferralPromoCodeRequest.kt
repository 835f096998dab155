/*
 * Fetches the passenger's own referral promo code from the PASSENGER_PromoCode_Referral_Get
 * endpoint with empty Parameters. ResponseData holds a single nullable PromoCode under
 * referral_promo_code. Non-null data is passed to Listener.onSuccess, and exceptions are passed to
 * onFailure, whose result is returned to SplytBaseRequest.
 */
package com.zalretro.passenger.controller.network.promocode

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.promo.PromoCode

import java.lang.reflect.Type

class GetReferralPromoCodeRequest(
    context: Context?,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<GetReferralPromoCodeRequest.Parameters, GetReferralPromoCodeRequest.ResponseData, GetReferralPromoCodeRequest.Listener>(
    context = context,
    endpoint = SplytEndpoint.PASSENGER_PromoCode_Referral_Get,
    parameters = parameters,
    delegate = delegate
) {
    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type
    class Parameters : com.zalretro.network.c.Parameters()

    class ResponseData : com.zalretro.network.c.Response {
        @SerializedName("referral_promo_code")
        var referralPromoCode: PromoCode? = null
    }

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // Only the whole body is null-checked here, and a null body means no callback.
        data?.let { delegate?.onSuccess(it) }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Returns false when no delegate is set or its onFailure keeps the default.
        return delegate?.onFailure(exception) ?: false
    }

    abstract class Listener : com.zalretro.network.c.Message() {
        abstract fun onSuccess(data: ResponseData)
        open fun onFailure(exception: NetworkException?): Boolean = false
    }
}
