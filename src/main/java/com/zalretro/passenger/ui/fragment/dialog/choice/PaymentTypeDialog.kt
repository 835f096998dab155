package com.zalretro.passenger.ui.fragment.dialog.choice

import android.support.v7.app.AppCompatActivity
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.payment.PaymentMethod.PaymentMethodType
import com.zalretro.passenger.ride.model.RideSelection
import fr.airweb.lestaxisbleus.R

/** Choice of the passenger's payment methods, the pay-on-board ones, and "add a payment method" (null). */
class PaymentTypeDialog : ChoiceDialog<PaymentMethod>() {

    override fun labelOf(choice: PaymentMethod?): String = when (choice?.type) {
        null -> getString(R.string.payment_add)
        PaymentMethodType.ON_BOARD_CARD -> getString(R.string.payment_pay_on_board_card)
        PaymentMethodType.ON_BOARD_CASH -> getString(R.string.payment_pay_on_board_cash)
        else -> choice.maskedCardNumber
    }

    /**
     * @param withOnBoard also offer the pay-on-board methods the partner supports
     * @param selectedId id of the payment method currently chosen
     */
    fun showPaymentChoices(activity: AppCompatActivity, withOnBoard: Boolean, selectedId: String?) {
        choices.clear()
        ApplicationStateCache.getPassenger()?.paymentMethods?.let { choices.addAll(it) }
        if (withOnBoard && RideSelection.isOnboardCardPaymentSupported()) {
            choices.add(PaymentMethod(PaymentMethodType.ON_BOARD_CARD))
        }
        if (withOnBoard && RideSelection.isOnboardPaymentSupported()) {
            choices.add(PaymentMethod(PaymentMethodType.ON_BOARD_CASH))
        }
        choices.add(null)
        selectedIndex = choices.indexOfFirst { it != null && it.id != null && it.id == selectedId }
        showChoices(activity, ChoiceConfiguration())
    }
}
