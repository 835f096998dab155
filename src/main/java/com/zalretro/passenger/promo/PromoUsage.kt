/*
 * Records one use of a promo code as Gson reads it from JSON. It pairs the code with an optional
 * referral code, the referral passenger, a use count, a creation date and a status.
 */
package com.zalretro.passenger.promo

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class PromoUsage : Serializable {

    @SerializedName("_id") var id: String? = null

    @SerializedName("promo_code") var promoCode: PromoCode? = null

    @SerializedName("referral_promo_code") var referralPromoCode: PromoCode? = null

    @SerializedName("used_count") var usedCount: Int? = null

    @SerializedName("created") var dateStart: Date? = null

    @SerializedName("referral_passenger") var referralPassenger: ReferralPassenger? = null

    @SerializedName("status") var status: PromoStatus? = null

    /**
     * Only the first name is kept. PromoCode holds one of these in its transient referralPassenger
     * field.
     */
    class ReferralPassenger : Serializable {
        @SerializedName("first_name") var firstname: String? = null
    }
}
