/*
 * Cancellation confirmation whose headline embeds the amount from the shared Args, formatted in
 * their currency; the title property, message and confirm label are fixed strings.
 */
package com.zalretro.passenger.ui.fragment.notifier.cancel

import fr.airweb.lestaxisbleus.R

class ClassicJourneyCancelFragment : CancelRideFragment() {

    override fun unregisterEventBus(): String {
        val amount = getData().amount
        return getString(R.string.cancel_classic_journey_intro_title, formatAmount(amount, getData().currencyCode))
    }

    override val title: String get() {
        return getString(R.string.cancel_classic_journey_title)
    }

    override fun getConfirmText(): String {
        return getString(R.string.cancel_classic_journey_cancel_yes)
    }

    override fun getPoolOfferListener(): String {
        return getString(R.string.cancel_classic_journey_intro_message)
    }
}
