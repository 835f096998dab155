/*
 * Fills a payment row from a PaymentMethod: updateView picks a branch by the method's type, and
 * each branch sets the icon, the number line and the expiry line. With no method, or a method
 * without a type, the row shows the add-card entry. The holder starts in that add-card state, and
 * setPaymentMethod redraws the row at once.
 */
package com.zalretro.passenger.ui.view.payment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.payment.PaymentMethod.PaymentMethodType
import com.zalretro.passenger.util.DrawableUtils
import fr.airweb.lestaxisbleus.R

class PaymentMethodViewHolder(private val mFrame: View) {

    private val cardTypeIcon: ImageView
    private val numberView: TextView
    private val expirationView: TextView

    private var mPaymentMethod: PaymentMethod? = null

    init {
        cardTypeIcon = mFrame.findViewById(R.id.item_payment_method_card_type) as ImageView
        numberView = mFrame.findViewById(R.id.item_payment_method_number) as TextView
        expirationView = mFrame.findViewById(R.id.item_payment_method_expiration) as TextView
    }

    /**
     * This block must stay after the one that looks up the views, because updateView writes to
     * them; mPaymentMethod is still null here, so the add-card branch runs.
     */
    init {
        updateView()
    }

    fun setPaymentMethod(paymentMethod: PaymentMethod?) {
        mPaymentMethod = paymentMethod
        updateView()
    }

    fun setNumberAllCaps(allCaps: Boolean) {
        numberView.setAllCaps(allCaps)
    }

    private fun showCardDetails(paymentMethod: PaymentMethod) {
        cardTypeIcon.setImageDrawable(paymentMethod.iconAsDrawable)
        expirationView.text = paymentMethod.expiryString
        numberView.text = paymentMethod.maskedCardNumber
    }

    /**
     * PayPal shows only the icon, and both text lines are cleared so no text from an earlier
     * method remains.
     */
    private fun showPayPalDetails(paymentMethod: PaymentMethod) {
        cardTypeIcon.setImageDrawable(paymentMethod.iconAsDrawable)
        numberView.text = null
        expirationView.text = null
    }

    /**
     * IBAN reuses the expiry line for a fixed label and takes its icon as a resource id rather
     * than a drawable.
     */
    private fun showIbanDetails(paymentMethod: PaymentMethod) {
        cardTypeIcon.setImageResource(paymentMethod.icon)
        expirationView.setText(R.string.iban)
        numberView.text = paymentMethod.maskedCardNumber
    }

    private fun showOnBoardCardDetails(paymentMethod: PaymentMethod) {
        cardTypeIcon.setImageResource(paymentMethod.icon)
        numberView.setText(R.string.payment_pay_on_board_card)
        expirationView.visibility = View.GONE
    }

    private fun showOnBoardCashDetails(paymentMethod: PaymentMethod) {
        cardTypeIcon.setImageResource(paymentMethod.icon)
        numberView.setText(R.string.payment_pay_on_board_cash)
        expirationView.visibility = View.GONE
    }

    private fun showAddCard() {
        cardTypeIcon.setImageDrawable(DrawableUtils.loadDrawable(R.drawable.icon_card_add))
        numberView.setText(R.string.choice_payment_add)
        expirationView.visibility = View.GONE
    }

    private fun updateView() {
        // This reset comes first because the on-board and add-card branches hide the expiry line,
        // and no branch shows it again.
        expirationView.visibility = View.VISIBLE
        when (mPaymentMethod?.type) {
            // The non-null assertions hold because a non-null type can only come from a non-null
            // method.
            PaymentMethodType.CARD -> showCardDetails(mPaymentMethod!!)
            PaymentMethodType.PAYPAL -> showPayPalDetails(mPaymentMethod!!)
            PaymentMethodType.IBAN -> showIbanDetails(mPaymentMethod!!)
            PaymentMethodType.ON_BOARD_CARD -> showOnBoardCardDetails(mPaymentMethod!!)
            PaymentMethodType.ON_BOARD_CASH -> showOnBoardCashDetails(mPaymentMethod!!)
            else -> showAddCard()
        }
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        mFrame.setOnClickListener(listener)
    }

    /**
     * Returns the holder so this call can be chained.
     */
    fun setCardBackground(): PaymentMethodViewHolder {
        mFrame.setBackgroundResource(R.drawable.card_top)
        return this
    }
}
