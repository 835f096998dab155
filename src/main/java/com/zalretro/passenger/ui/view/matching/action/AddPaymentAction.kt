/*
 * Action run as a plain function. It opens the payment-adding screen from the card's activity,
 * passing 794, and then records the add-payment analytics event.
 */
package com.zalretro.passenger.ui.view.matching.action

import com.zalretro.passenger.ui.activity.payment.PaymentAddActivity
import com.zalretro.passenger.ui.view.matching.callback.MatchCard
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

internal class AddPaymentAction(private val card: MatchCard<*>) : () -> Unit {
    override fun invoke() {
        PaymentAddActivity.start(card.activity, 794)
        AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_add_payment)
    }
}
