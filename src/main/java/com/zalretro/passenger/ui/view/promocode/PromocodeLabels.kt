/*
 * Supplies the concrete promo-code texts, read from the app's Android resources, that the message
 * formatter fills with values. The public overrides choose a text by the code's promo type (title,
 * subtitle, header, ride-type label) or by its journey type (journey label). Titles then get a
 * second choice based on the referral and drop-off flags. Each text comes from its own open
 * method, so a subclass can reword one text without touching the selection logic. Every text is
 * read through SplytApplication.getInstance() when it is requested, not when the object is built.
 */
package com.zalretro.passenger.ui.view.promocode

import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.promo.PromoCode
import com.zalretro.passenger.util.EstimateFormatter

import fr.airweb.lestaxisbleus.R

open class PromocodeLabels(code: PromoCode) : PromocodeLabelSource(code) {

    /**
     * Each when here is an expression over all enum values with no else branch, so adding a
     * PromoType or JourneyType value makes these methods fail to compile until a branch is added.
     */
    override fun getRideTypeLabel(rideCount: Int): String =
        when (code.promocodeType) {
            PromoCode.PromoType.FIXED_DISCOUNT -> getFixedDiscountRideTypeLabel(rideCount)
            PromoCode.PromoType.DISCOUNT -> getDiscountRideTypeLabel(rideCount)
            PromoCode.PromoType.FIXED_PRICE -> getFixedPriceRideTypeLabel(rideCount)
        }

    /**
     * Replaces the base class's empty string with the shared estimate formatting; the formatter
     * passes maximumDiscount here when it is set, otherwise amount.
     */
    override fun formatAmount(amount: Int): String =
        EstimateFormatter.formatEstimateText(amount)

    override fun getJourneyLabel(): String =
        when (code.journeyType) {
            PromoCode.JourneyType.CLASSIC -> getClassicJourneyLabel()
            PromoCode.JourneyType.POOL -> getPoolJourneyLabel()
            PromoCode.JourneyType.ALL -> getAllJourneyLabel()
        }

    override fun getTitle(): String =
        when (code.promocodeType) {
            PromoCode.PromoType.FIXED_DISCOUNT -> selectFixedDiscountTitle()
            PromoCode.PromoType.DISCOUNT -> selectDiscountTitle()
            PromoCode.PromoType.FIXED_PRICE -> selectFixedPriceTitle()
        }

    override fun getSubtitle(): String =
        when (code.promocodeType) {
            PromoCode.PromoType.FIXED_DISCOUNT -> getCodeFixedDiscountSubtitle()
            PromoCode.PromoType.DISCOUNT -> getCodeDiscountSubtitle()
            PromoCode.PromoType.FIXED_PRICE -> getCodeFixedPriceSubtitle()
        }

    override fun getHeader(): String =
        when (code.promocodeType) {
            PromoCode.PromoType.FIXED_DISCOUNT -> getCodeFixedDiscountHeader()
            PromoCode.PromoType.DISCOUNT -> getCodeDiscountHeader()
            PromoCode.PromoType.FIXED_PRICE -> getCodeFixedPriceHeader()
        }

    /**
     * No date is inserted here; this only picks between two texts depending on whether the code
     * has an expiry.
     */
    override fun getExpiryLabel(): String =
        if (code.hasExpiry()) getCodeDateValid() else getCodeDateNoLimit()

    /**
     * Referral is checked first, so a referral code with a drop-off constraint still gets the
     * referral title; the drop-off title wins over the plain title only for non-referral codes.
     * The other two selectors follow the same order.
     */
    private fun selectFixedPriceTitle(): String = when {
        code.isReferral -> getReferralFixedPriceTitle()
        code.hasDropOff() -> getCodeFixedPriceDropoffTitle()
        else -> getCodeFixedPriceTitle()
    }

    private fun selectDiscountTitle(): String = when {
        code.isReferral -> getReferralDiscountTitle()
        code.hasDropOff() -> getCodeDiscountDropoffTitle()
        else -> getCodeDiscountTitle()
    }

    private fun selectFixedDiscountTitle(): String = when {
        code.isReferral -> getReferralFixedDiscountTitle()
        code.hasDropOff() -> getCodeFixedDiscountDropoffTitle()
        else -> getCodeFixedDiscountTitle()
    }

    open fun getReferralFixedDiscountTitle(): String =
        SplytApplication.getInstance().getString(R.string.referral_code_title_fixed_discount)

    open fun getReferralDiscountTitle(): String =
        SplytApplication.getInstance().getString(R.string.referral_code_title_discount).format()

    open fun getReferralFixedPriceTitle(): String =
        SplytApplication.getInstance().getString(R.string.referral_code_title_fixed_price)

    open fun getCodeFixedDiscountTitle(): String =
        SplytApplication.getInstance().getString(R.string.code_title_fixed_discount)

    open fun getCodeFixedDiscountDropoffTitle(): String =
        SplytApplication.getInstance().getString(R.string.code_title_fixed_discount_dropoff)

    open fun getCodeDiscountTitle(): String =
        SplytApplication.getInstance().getString(R.string.code_title_discount).format()

    open fun getCodeDiscountDropoffTitle(): String =
        SplytApplication.getInstance().getString(R.string.code_title_discount_dropoff).format()

    open fun getCodeFixedPriceTitle(): String =
        SplytApplication.getInstance().getString(R.string.code_title_fixed_price)

    open fun getCodeFixedPriceDropoffTitle(): String =
        SplytApplication.getInstance().getString(R.string.code_title_fixed_price_dropoff)

    open fun getCodeFixedDiscountSubtitle(): String =
        SplytApplication.getInstance().getString(R.string.code_subtitle_fixed_discount)

    open fun getCodeDiscountSubtitle(): String =
        SplytApplication.getInstance().getString(R.string.code_subtitle_discount)

    open fun getCodeFixedPriceSubtitle(): String =
        SplytApplication.getInstance().getString(R.string.code_subtitle_fixed_price)

    open fun getCodeFixedDiscountHeader(): String =
        SplytApplication.getInstance().getString(R.string.code_header_fixed_discount)

    open fun getCodeDiscountHeader(): String =
        SplytApplication.getInstance().getString(R.string.code_header_discount).format()

    open fun getCodeFixedPriceHeader(): String =
        SplytApplication.getInstance().getString(R.string.code_header_fixed_price)

    open fun getCodeDateValid(): String =
        SplytApplication.getInstance().getString(R.string.code_date_valid)

    open fun getCodeDateNoLimit(): String =
        SplytApplication.getInstance().getString(R.string.code_date_no_limit)

    /**
     * getQuantityString picks the plural form of the text for rideCount using the current locale's
     * rules, for example the "one" form for 1 and the "other" form for 3 in English. The count
     * itself is not inserted because no format arguments are passed.
     */
    open fun getFixedDiscountRideTypeLabel(rideCount: Int): String =
        SplytApplication.getInstance().resources.getQuantityString(R.plurals.ride_type_fixed_discount, rideCount)

    /**
     * DISCOUNT codes reuse the fixed-discount plural text, so overriding
     * getFixedDiscountRideTypeLabel changes both labels unless this method is also overridden.
     */
    open fun getDiscountRideTypeLabel(rideCount: Int): String =
        getFixedDiscountRideTypeLabel(rideCount)

    open fun getFixedPriceRideTypeLabel(rideCount: Int): String =
        SplytApplication.getInstance().resources.getQuantityString(R.plurals.ride_type_fixed_price, rideCount)

    open fun getClassicJourneyLabel(): String =
        SplytApplication.getInstance().resources.getString(R.string.generic_classic)

    open fun getPoolJourneyLabel(): String =
        SplytApplication.getInstance().resources.getString(R.string.generic_pool)

    /**
     * An empty label means codes valid for every journey type add no word in place of {RideType};
     * the formatter then collapses the spaces left behind.
     */
    open fun getAllJourneyLabel(): String = ""
}
