/*
 * Binds the PASSENGER_PAYMENT_Created endpoint to a RequestListener delegate through the base
 * remote listener. getParametersType tells the base which type to parse incoming messages into.
 * Each parsed message carries the created payment method and its id.
 */
package com.zalretro.passenger.controller.network.payment

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRemoteRequestListener
import com.zalretro.passenger.payment.PaymentMethod

import java.lang.reflect.Type

class PaymentCreatedRemoteRequestListener(delegate: RequestListener<Parameters>) :
    SplytBaseRemoteRequestListener<PaymentCreatedRemoteRequestListener.Parameters>(
        SplytEndpoint.PASSENGER_PAYMENT_Created, delegate
    ) {

    override fun getParametersType(): Type {
        // The TypeToken subclass keeps the Parameters type at runtime.
        return object : TypeToken<Parameters?>() {}.getType()
    }

    class Parameters() : com.zalretro.network.c.Parameters() {
        /**
         * Either field stays null if the incoming message lacks its key.
         */
        @SerializedName("payment")
        var payment: PaymentMethod? = null

        @SerializedName("payment_id")
        var paymentId: String? = null
    }

}
