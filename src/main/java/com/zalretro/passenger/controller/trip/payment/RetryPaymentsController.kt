/*
 * Retries a list of outstanding payments as a group: retryAll builds one request per
 * PaymentSelection and hands each to requestGroup instead of sending it, then calls notifyKeys.
 * The group calls onKeyReady for a request when it may be sent, and it receives every response
 * through requestListener. When the group calls onAllReady, activity is unregistered and the
 * callback gets onRetry on success or onCancel otherwise.
 */
package com.zalretro.passenger.controller.trip.payment

import android.content.Context
import com.zalretro.network.b.ReadinessTracker as RequestGroup
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.ApiRequest
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.payment.RetryOutstandingPaymentRequest
import com.zalretro.passenger.model.PaymentSelection
import java.util.concurrent.atomic.AtomicInteger
import kotlin.LazyThreadSafetyMode

/**
 * Retries outstanding payments, one request per payment, sent together as a group.
 */
public class RetryPaymentsController(context: Context, private val listener: RetryPaymentsController.RetryPaymentsCallback?) : BaseRequestController<RetryOutstandingPaymentRequest, RetryOutstandingPaymentRequest.ResponseData>(context), RequestGroup.Listener {

    /**
     * Callback for when all retry requests have finished.
     */
    public interface RetryPaymentsCallback {
        fun onRetry(controller: RetryPaymentsController)
        fun onCancel(controller: RetryPaymentsController)
    }

    /**
     * Group that tracks the retry requests and reports when they are done.
     */
    private val requestGroup: RequestGroup by lazy(LazyThreadSafetyMode.NONE) {
        RequestGroup(this@RetryPaymentsController)
    }

    private val requestListener = object : RetryOutstandingPaymentRequest.Listener() {
        // Counts failures across all requests in the group: onFailure returns false for the first
        // failure and true for every later one.
        private val failures = AtomicInteger(0)

        override fun onSuccess(request: RetryOutstandingPaymentRequest, data: RetryOutstandingPaymentRequest.ResponseData?) {
            requestGroup.onSuccess(request, data)
        }

        override fun onFailure(request: RetryOutstandingPaymentRequest, e: NetworkException?): Boolean {
            requestGroup.onFailure(request, e)
            return failures.getAndIncrement() > 0
        }
    }

    private fun retryPayment(selection: PaymentSelection) {
        val params = RetryOutstandingPaymentRequest.Parameters()
        params.outstandingPaymentId = selection.outstandingPaymentId
        params.paymentMethodId = selection.paymentMethodId

        val request = RetryOutstandingPaymentRequest(context, params, requestListener)
        // The request is only tracked here; it is sent later from onKeyReady.
        requestGroup.track(request)
    }

    /**
     * Retries all given outstanding payments.
     */
    fun retryAll(paymentRetryList: List<PaymentSelection>) {
        registerActivity()
        for (next in paymentRetryList) {
            retryPayment(next)
        }
        // Called only after every selection has been tracked.
        requestGroup.notifyKeys()
    }

    override fun onKeyReady(requestGroup: RequestGroup, request: ApiRequest<*, *, *>) {
        sendRequest(request)
    }

    override fun onAllReady(requestGroup: RequestGroup, success: Boolean) {
        unregisterActivity()
        if (success) listener?.onRetry(this) else listener?.onCancel(this)
    }
}
