/*
 * Reports whether the referral promo-code feature is on, which holds only while the selected
 * partner's referral status is ACTIVE.
 */
package com.zalretro.passenger.model.config.remote.features

import com.zalretro.passenger.model.partner.Partner
import com.zalretro.passenger.ride.model.RideSelection

/**
 * Features switched on by the partner's settings.
 */
object FeatureConfig {

    fun isReferralPromoCodeFeatureEnabled(): Boolean =
        RideSelection.getPartnerInfo().referral?.status == Partner.Referral.ReferralStatus.ACTIVE
}
