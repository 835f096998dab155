/*
 * Cancellation confirmation whose title depends on whether the current journey has another
 * passenger group. After the base onCreate has loaded Args, it takes the first passenger of that
 * group and copies the amount shown in the headline. Without a current journey, the passenger
 * stays null and the amount stays 0.
 */
package com.zalretro.passenger.ui.fragment.notifier.cancel

import android.os.Bundle
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import fr.airweb.lestaxisbleus.R

class SplytJourneyCancelFragment : CancelRideFragment() {

    private var amount: Int = 0
    private var passenger: Passenger? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first, so that getData returns the loaded Args rather than a
        // default Args with amount 0.
        super.onCreate(savedInstanceState)
        val ride = BasePassengerFragment.currentJourney
        if (ride != null) {
            // Only the first passenger is kept, and whether it is present is all the title
            // property checks.
            ride.otherJourneyPassengerGroup?.let { passenger = it.getFirstPassenger() }
            amount = getData().amount
        }
    }

    override val title: String get() {
        return if (passenger == null) {
            getString(R.string.cancel_splyt_journey_title_fallback)
        } else {
            getString(R.string.cancel_splyt_journey_title)
        }
    }

    override fun getConfirmText(): String {
        return getString(R.string.cancel_splyt_journey_cancel_yes)
    }

    override fun unregisterEventBus(): String {
        return getString(R.string.cancel_splyt_journey_intro_approx_title, formatAmount(amount, getData().currencyCode))
    }

    override fun getPoolOfferListener(): String {
        return getString(R.string.cancel_splyt_journey_intro_message)
    }
}
