/*
 * Declares callbacks for a chosen PaymentMethod, a titled message, and dismissal.
 */
package com.zalretro.passenger.controller.callback

import com.zalretro.passenger.payment.PaymentMethod

interface ResultCallback {

    fun onResult(result: PaymentMethod)

    fun onMessage(title: String, message: String)

    fun onDismiss()
}
