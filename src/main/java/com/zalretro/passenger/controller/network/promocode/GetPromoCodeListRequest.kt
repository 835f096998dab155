/*
 * Requests the passenger's ordinary and referral promo codes, filtered by status, from the
 * PASSENGER_PromoCode_List endpoint. Parameters nests a Conditions and a Status object under each
 * list key. ResponseData returns two lists of PromoUsage, and getAllPromoCodes merges them into
 * one list of PromoCode sorted by expiry. Non-null data goes to Listener.onSuccess, and an
 * exception goes to onFailure.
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
import com.zalretro.passenger.promo.PromoStatus
import com.zalretro.passenger.promo.PromoUsage

import java.lang.reflect.Type

class GetPromoCodeListRequest(
    context: Context?,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<GetPromoCodeListRequest.Parameters, GetPromoCodeListRequest.ResponseData, GetPromoCodeListRequest.Listener>(
    context = context,
    endpoint = SplytEndpoint.PASSENGER_PromoCode_List,
    parameters = parameters,
    delegate = delegate
) {
    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type
    class Parameters(
        @SerializedName("referral_promo_codes") var referralCodes: Conditions = Conditions(),
        @SerializedName("promo_codes") var promoCodes: Conditions = Conditions()
    ) : com.zalretro.network.c.Parameters()

    class Conditions(
        @SerializedName("conditions") var status: Status = Status()
    ) {
        class Status(
            @SerializedName("status") var status: PromoStatus = PromoStatus.PENDING
        )
    }

    open class ResponseData : com.zalretro.network.c.Response {
        @SerializedName("promo_codes")
        var promoCodes: List<PromoUsage>? = null

        @SerializedName("referral_promo_codes")
        var referralPromoCodes: List<PromoUsage>? = null

        open fun getAllPromoCodes(): List<PromoCode> {
            // listOfNotNull skips a missing list, so a response with only referral codes still
            // works, and usages that resolve to no code are dropped. The sort is stable with null
            // expiries first. For example, codes expiring in March, none, and January come out as
            // none, January, March.
            return listOfNotNull(promoCodes, referralPromoCodes)
                .flatMap { usageList ->
                    usageList.mapNotNull { resolvePromoCode(it) }
                }
                .sortedWith(compareBy(nullsFirst()) { it.dateExpiry })
        }

        private fun resolvePromoCode(usage: PromoUsage): PromoCode? {
            // Prefers promoCode over referralPromoCode. It copies referralPassenger onto the
            // chosen PromoCode object itself, so each call of getAllPromoCodes changes the codes
            // held in the usages.
            return (usage.promoCode ?: usage.referralPromoCode)?.also {
                it.referralPassenger = usage.referralPassenger
            }
        }
    }
    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // A null body produces no listener call at all.
        data?.let { delegate?.onSuccess(it) }
    }
    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Returns false when the delegate is missing or keeps the default onFailure.
        return delegate?.onFailure(exception) ?: false
    }
    abstract class Listener : com.zalretro.network.c.Message() {
        abstract fun onSuccess(data: ResponseData)
        open fun onFailure(exception: NetworkException?): Boolean = false
    }
}
