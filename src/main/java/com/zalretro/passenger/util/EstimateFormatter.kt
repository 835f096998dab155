/*
 * Turns booking estimates into display strings and copies them with fresh ETA values. Two estimate
 * shapes are handled. A SavingsQuote is shown as a savings percentage, and the classic estimate is
 * shown as a price range in its currency. Any other Estimate2 subtype makes formatFare and
 * copyEstimate throw. applyEta builds on copyEstimate, so the estimate passed in keeps its old
 * values.
 */
package com.zalretro.passenger.util

import com.zalretro.passenger.model.JourneyProgress
import com.zalretro.passenger.booking.estimate.Estimate as ClassicEstimate
import com.zalretro.passenger.booking.estimate.Estimate2 as Estimate
import com.zalretro.passenger.booking.estimate.SavingsQuote
import com.zalretro.passenger.booking.types.PricingType
import fr.airweb.lestaxisbleus.R

object EstimateFormatter {

    fun getFareStringRes(estimate: Estimate): Int {
        return if (estimate is SavingsQuote) {
            R.string.booking_splyt_match_fare
        } else {
            R.string.booking_confirm_classic_estimated_fare
        }
    }

    fun formatPickupEta(journey: Estimate?): String {
        // A null estimate or a null ETA gives an empty string; otherwise the minutes go through
        // StringResolver with the minutes unit.
        return journey?.getPickupEta()?.let { etaMins ->
            StringResolver.format(etaMins, StringResolver.TimeUnit.MINS)
        } ?: ""
    }

    fun formatDuration(journey: Estimate?): String {
        return journey?.getDuration()?.let { durationMins ->
            StringResolver.format(durationMins, StringResolver.TimeUnit.MINS)
        } ?: ""
    }

    fun formatFare(journey: Estimate?, priceType: PricingType?): String {
        // An ellipsis character is shown while no estimate is available.
        if (journey == null) {
            return "\u2026"
        }
        if (journey is SavingsQuote) {
            return formatSavings(journey, false)
        }
        if (journey is ClassicEstimate) {
            // Uses the currency matching the estimate's code when RideHelper knows it, and the
            // current currency otherwise; priceRange must be non-null at this point.
            val currency = RideHelper.getCurrencyWithCode(journey.currencyCode)
                ?: RideHelper.getCurrentCurrency()
            return PriceFormatter.formatRange(journey.priceRange!!, currency, priceType)
        }
        throw IllegalArgumentException()
    }

    fun formatEstimateText(amount: Int): String {
        return PriceFormatter.formatAmount(amount, RideHelper.getCurrentCurrency())
    }

    fun formatSavings(estimate: SavingsQuote, withMinus: Boolean): String {
        val sb = StringBuilder()
        if (withMinus) {
            sb.append("-")
        }
        sb.append(estimate.getSavingsPercentString())
        return sb.toString()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Estimate> copyEstimate(estimate: T): T {
        return when (estimate) {
            is ClassicEstimate -> ClassicEstimate(estimate) as T
            is SavingsQuote -> SavingsQuote(estimate) as T
            else -> throw IllegalArgumentException("Unexpected journey type: " + estimate.javaClass.name)
        }
    }

    fun <T : Estimate> applyEta(estimate: T, journey: JourneyProgress?): T {
        val pickupEta = journey?.pickupEtaSeconds
        val duration = journey?.journeyEtaSeconds
        val copy = copyEstimate(estimate)
        // A null journey sets both ETAs on the copy to null rather than keeping the old values.
        copy.setPickupEtaSeconds(pickupEta)
        copy.setDurationSeconds(duration)
        return copy
    }
}
