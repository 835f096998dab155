/*
 * Pairs an outstanding payment's id with a chosen payment method's id, both copied once at
 * construction.
 */
package com.zalretro.passenger.model

import com.zalretro.passenger.payment.PaymentMethod

class PaymentSelection(outstandingPayment: OutstandingPayment, paymentMethod: PaymentMethod) {
    val outstandingPaymentId: String? = outstandingPayment.id
    val paymentMethodId: String? = paymentMethod.id
}
