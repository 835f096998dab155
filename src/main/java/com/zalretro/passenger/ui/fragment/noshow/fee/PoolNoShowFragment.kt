/*
 * A no-show screen for pool rides. The caption shows the loaded fee when a payin exists; otherwise
 * it shows the estimated pool savings, formatted in the classic estimate's currency. The message
 * is fixed, and the view shows the passenger's photo.
 */
package com.zalretro.passenger.ui.fragment.noshow.fee

import android.view.View
import fr.airweb.lestaxisbleus.R

class PoolNoShowFragment : BaseNoShowFragment() {
    override fun unregisterEventBus(): String {
            return if (hasPayin()) {
                getString(R.string.no_show_fee_caption_classic, getFormatAmount())
            } else {
                val amount = savings
                val currencyCode = getCurrencyCode()
                val formattedAmount = formatAmount(amount, currencyCode)
                return getString(R.string.no_show_fee_caption_pool, formattedAmount)
            }
        }

    private val savings: Int
        get() {
            // Missing estimates give a price of 0 and a discount of 0, so the savings become 0.
            val price = getJourney()?.activeJourneyPassengerGroup?.estimates?.classicEstimate?.priceRange?.upper ?: 0
            val discount = getJourney()?.activeJourneyPassengerGroup?.estimates?.poolEstimate?.getSavingPercent()?.toFloat() ?: 0f

            // The upper classic price is multiplied by the savings percent and truncated; for
            // example, an upper price of 20 at 15 percent gives 3.
            return (price * (discount / 100)).toInt()
        }

    private fun getCurrencyCode(): String? =
        getJourney()?.activeJourneyPassengerGroup?.estimates?.classicEstimate?.currencyCode

    override fun getPoolOfferListener(): String
        = getString(R.string.no_show_fee_message_pool)

    override fun ensureArguments(): View? {
        // This is the other group's first passenger, set in onCreate, and it may be null.
        val passenger = getPassenger()
        return createUserPhoto(R.dimen.notifier_icon_inner_circle_size, passenger)
    }
}
