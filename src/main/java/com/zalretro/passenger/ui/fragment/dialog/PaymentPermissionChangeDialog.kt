package com.zalretro.passenger.ui.fragment.dialog

import com.zalretro.passenger.booking.types.TypedName
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.util.PaymentTypeUtil
import java.util.BitSet

/**
 * This class extends the basic permission change dialog, by providing a hook when the user
 * has completed the payment method selection.
 */
class PaymentPermissionChangeDialog : PermissionChangeDialog() {

    /** This object will store a payment method when the dialog shows up. */
    private var paymentMethod: PaymentMethod? = null
    private var listener: PaymentMethodListener? = null

    override fun onViewReady() {
        // Read before super.onViewReady(), because the base call runs updateTitle(), which checks
        // paymentMethod.
        this.paymentMethod = arguments
            .getSerializable(KEY_PAYMENT_METHOD) as? PaymentMethod
        super.onViewReady()
    }

    override fun onPositiveClicked() {
        super.onPositiveClicked()
        paymentMethod?.let { listener?.onPaymentMethodSelected(it) }
    }

    override fun updateTitle() {
        // Without a payment method there is nothing to change,
        // so the dialog closes as validated.
        if (paymentMethod == null) {
            updatePositiveButton()
        } else {
            super.updateTitle()
        }
    }

    /**
     * Applies the payment method instead of the selected permission; nothing is applied when no
     * method was passed.
     */
    override fun applySelected() {
        paymentMethod?.let { selectedPayment ->
            PaymentTypeUtil.applyPaymentItem(selectedPayment)
        }
    }

    interface PaymentMethodListener {

        fun onPaymentMethodSelected(method: PaymentMethod)
    }

    companion object {

        private const val KEY_PAYMENT_METHOD = "KEY_PAYMENT_METHOD"

        /**
         * Uses the base class keys for the bitset and permission so the inherited onViewReady
         * finds them.
         */
        fun newInstance(bitSet: BitSet, method: PaymentMethod,
            selectedPermission: TypedName): PermissionChangeDialog = PaymentPermissionChangeDialog().apply {
                val args = android.os.Bundle()
                args.putSerializable(KEY_BITSET, bitSet)
                args.putSerializable(KEY_PAYMENT_METHOD, method)
                args.putSerializable(KEY_SELECTED_PERMISSION, selectedPermission)
                this.arguments = args
        }
    }
}
