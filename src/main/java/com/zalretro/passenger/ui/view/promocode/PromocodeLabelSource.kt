/*
 * Declares the label texts a promo-code view needs: four required ones, plus three optional ones
 * that default to an empty string.
 */
package com.zalretro.passenger.ui.view.promocode

import com.zalretro.passenger.promo.PromoCode

abstract class PromocodeLabelSource(val code: PromoCode) {

    abstract fun getTitle(): String

    abstract fun getSubtitle(): String

    abstract fun getHeader(): String

    abstract fun getExpiryLabel(): String

    open fun getRideTypeLabel(rideCount: Int): String = ""

    open fun formatAmount(amount: Int): String = ""

    open fun getJourneyLabel(): String = ""
}
