/*
 * Shows one outstanding payment, taken from the shared object in the fragment arguments, and lets
 * the user pick a payment method to retry it with. Views are looked up in notifyDelegatesInit, the
 * amount and position text is filled in notifyDelegatesReady, and the click listeners are attached
 * only when the data carries a payment. Picking a method launches PaymentListActivity in selection
 * mode. Its result comes back through onActivityResult into setMap, which stores the method and
 * updates the flipper, the card view and the confirm button's offset. Confirming hands the payment
 * and the chosen method to the host PaymentOutstandingActivity.
 */
package com.zalretro.passenger.ui.fragment.payment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.passenger.cache.ApplicationConfigCache
import com.zalretro.passenger.model.OutstandingPayment
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.payment.PaymentListActivity
import com.zalretro.passenger.ui.activity.payment.PaymentOutstandingActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.payment.PaymentMethodViewHolder
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.PriceFormatter
import com.zalretro.passenger.util.ViewUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class OutstandingPaymentFragment : BasePassengerFragment() {

    /**
     * Not null after onCreate, because arguments without a shared object fall back to an empty
     * instance whose payment is null.
     */
    private var data: OutstandingPaymentData? = null
    /**
     * Null until the user returns from the payment list with a selection; it decides both the
     * flipper page and the confirm button offset.
     */
    private var paymentMethod: PaymentMethod? = null
    private var amountText: TextView? = null
    private var positionText: TextView? = null
    private var paymentMethodButton: View? = null
    private var confirmButton: View? = null
    private var viewFlipper: ViewFlipper? = null
    private var paymentView: PaymentMethodViewHolder? = null

    override val layoutId: Int
        get() = R.layout.fragment_outstanding_payment

    override val title: String
        get() = getString(R.string.payment_outstanding_title) ?: ""

    override val isFullscreen: Boolean
        get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // A null shared object passes the nullable cast and is replaced by empty data, so later
        // code only needs to check data?.payment.
        val sharedData = SharedObjectHelper.getSharedObjectFromBundle(arguments) as OutstandingPaymentData?

        data = sharedData ?: OutstandingPaymentData()

        if (data == null) {
            Logger.error("Data was null")
            finishActivity()
            data = OutstandingPaymentData()
        }

        // data is assigned before super.onCreate, so it is already set when the base class setup
        // runs.
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_outstanding_payment)
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        amountText = rootView.findViewById(R.id.text_value)
        positionText = rootView.findViewById(R.id.text_position)
        paymentMethodButton = rootView.findViewById(R.id.button_select_payment_method)
        confirmButton = rootView.findViewById(R.id.button_confirm)
        viewFlipper = rootView.findViewById<View>(R.id.view_flipper) as? ViewFlipper
        // The payment_frame view must exist in the layout; the !! throws otherwise.
        paymentView =
            PaymentMethodViewHolder(rootView.findViewById<View>(R.id.payment_frame)!!).setCardBackground()

        // Without a payment nothing here is clickable, so no method can be chosen and the confirm
        // action is never wired.
        if (data?.payment != null) {
            paymentView?.setOnClickListener(selectPaymentListener)
            confirmButton?.setOnClickListener(confirmListener)
            paymentMethodButton?.setOnClickListener(selectPaymentListener)
        }
        // On a fresh instance paymentMethod is null, so the flipper starts on the selection page.
        updatePaymentFrame()
    }

    override fun onViewBound() {
        // Runs before super.onViewBound and without animation, so the button's starting offset is
        // applied directly.
        updateConfirmButton(false)
        super.onViewBound()
    }

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        if (data?.payment != null) {
            val amount = data!!.payment!!
            // The currency is looked up in the cached app config by the payment's currency code
            // and passed to the formatter with the raw amount.
            val currency = ApplicationConfigCache.get()
                .getCurrencyWithCode(amount.currencyCode)
            amountText?.text = PriceFormatter.formatAmount(amount.amount, currency)
            // Example: position 2 and total 5 render as 2/5.
            positionText?.text = String.format("%d/%d", data!!.position, data!!.total)
        }
    }

    private fun updatePaymentFrame() {
        // With no method yet the flipper shows the selection layout; with a selected method it
        // shows the card box, which setPaymentMethod then fills.
        val id =
            if (paymentMethod == null) R.id.layout_outstanding_payment_select else R.id.payment_frame_box
        ViewUtils.showChildWithId(viewFlipper, id)
        paymentView?.setPaymentMethod(paymentMethod)
    }

    private fun updateConfirmButton(registered: Boolean) {
        // Passes paymentMethod == null as visible: before a choice the button is moved down by its
        // own height, and after a choice it returns to offset 0.
        setConfirmVisibility(paymentMethod == null, registered)
    }

    private fun setConfirmVisibility(visible: Boolean, animate: Boolean) {
        // Example: with a 48px tall button and no method chosen, destination is 48f; once a method
        // is chosen it is 0f. A null button gives 0f.
        val destination = (if (visible) confirmButton?.height ?: 0 else 0).toFloat()
        // Does nothing when the button already sits at the target offset, so repeated calls do not
        // restart the animation.
        if (confirmButton?.translationY != destination) {
            if (animate) {
                // Animated moves are posted on the UI thread and start after a 100 ms delay, then
                // run for 550 ms.
                activity.runOnUiThread(Runnable {
                    rootView.postDelayed(
                        {
                            confirmButton?.animate()?.setDuration(550)
                                ?.translationY(destination)?.start()
                        },
                        100
                    )
                })
            } else {
                confirmButton?.translationY = destination
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for this fragment's request code are handled. A missing result, or one
        // without a method, leaves the current selection unchanged.
        if (requestCode == OutstandingPaymentFragment.requestCode) {
            val result = SharedObjectHelper.getSharedObject(data) as PaymentListActivity.Result?
            val selectedMethod = result?.paymentMethod
            if (selectedMethod != null) {
                setMap(selectedMethod)
            }
        }
    }

    private fun setMap(paymentMethod: PaymentMethod) {
        this.paymentMethod = paymentMethod
        updatePaymentFrame()
        // Animate is true here, unlike the initial call from onViewBound.
        updateConfirmButton(true)
    }

    /**
     * Opens the payment list in selection mode; the chosen method comes back through
     * onActivityResult under requestCode.
     */
    private val selectPaymentListener: View.OnClickListener = View.OnClickListener {
        val data = PaymentListActivity.PaymentListArgs()
        data.selectionMode = true
        val intent = createIntent(activity, PaymentListActivity::class.java, data)
        startActivityForResult(intent, requestCode)
    }

    /**
     * If the host is not a PaymentOutstandingActivity, only the analytics event fires;
     * paymentMethod may still be null when it is passed on.
     */
    private val confirmListener: View.OnClickListener = View.OnClickListener {
        (activity as? PaymentOutstandingActivity)?.retryPayment(
            data?.payment,
            paymentMethod
        )
        AnalyticsTracker.trackEvent(R.string.anl_event_retry_payment)
    }

    /**
     * position and total are used only for the N/M label, and both default to 0.
     */
    class OutstandingPaymentData {
        var payment: OutstandingPayment? = null
        var position: Int = 0
        var total: Int = 0
    }

    companion object {
        /**
         * Used both by startActivityForResult and by the check in onActivityResult, so the two
         * always match.
         */
        private val requestCode: Int = 505
    }
}
