/*
 * Fetches the passenger's unpaid rides and shows them one at a time, with position tracking the
 * current one. retryPayment charges the shown payment with the chosen method. A successful retry
 * moves to the next payment. When the index passes the last one, the splash flow starts again and
 * this screen closes.
 */
package com.zalretro.passenger.ui.activity.payment

import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.network.payment.GetOutstandingPaymentsRequest
import com.zalretro.passenger.controller.trip.payment.OutstandingPaymentsController
import com.zalretro.passenger.controller.trip.payment.RetryPaymentsController
import com.zalretro.passenger.model.OutstandingPayment
import com.zalretro.passenger.model.PaymentSelection
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.payment.OutstandingPaymentFragment
import fr.airweb.lestaxisbleus.R

/**
 * Shown at start while the passenger has unpaid rides: each outstanding payment in turn is retried with a
 * chosen payment method; when none is left the app starts again.
 */
class PaymentOutstandingActivity : BaseActivity() {

    private var payments: List<OutstandingPayment> = emptyList()
    private var position = 0

    override fun getLayoutResId(): Int = R.layout.activity_generic_fragment_toolbar

    override fun initViews() {
        super.initViews()
        OutstandingPaymentsController(this, object : GetOutstandingPaymentsRequest.Listener() {
            override fun onSuccess(data: GetOutstandingPaymentsRequest.ResponseData?) {
                // Null data becomes an empty list, so showPayment(0) at once restarts the app from
                // the splash screen.
                payments = data?.outstandingPayments ?: emptyList()
                showPayment(0)
            }
        }).fetch()
    }

    fun retryPayment(payment: OutstandingPayment?, paymentMethod: PaymentMethod?) {
        // Without both a payment and a method nothing is sent and the current payment stays on
        // screen.
        if (payment == null || paymentMethod == null) {
            return
        }
        RetryPaymentsController(this, object : RetryPaymentsController.RetryPaymentsCallback {
            override fun onRetry(controller: RetryPaymentsController) {
                // Only a successful retry advances. onCancel does nothing, so the same payment
                // stays shown and can be retried.
                showPayment(position + 1)
            }

            override fun onCancel(controller: RetryPaymentsController) {
            }
        }).retryAll(listOf(PaymentSelection(payment, paymentMethod)))
    }

    private fun showPayment(index: Int) {
        // Also reached with index 0 on an empty list: the splash screen opens and this activity
        // closes.
        if (index >= payments.size) {
            SplytApplication.instance.openSplash()
            finish()
            return
        }
        position = index
        val data = OutstandingPaymentFragment.OutstandingPaymentData()
        data.payment = payments[index]
        // The count shown is 1-based, for example "2 of 3" for index 1 with three payments.
        data.position = index + 1
        data.total = payments.size
        showFragmentWith(OutstandingPaymentFragment().also { it.putSharedArgument(data) })
    }
}
