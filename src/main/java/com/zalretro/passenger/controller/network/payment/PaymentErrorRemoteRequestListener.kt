/*
 * Binds the PASSENGER_PAYMENT_Error endpoint to a RequestListener delegate. getParametersType
 * tells the base remote listener to parse incoming messages into Parameters, which carry one
 * ErrorResponse.
 */
package com.zalretro.passenger.controller.network.payment

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.ErrorResponse
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRemoteRequestListener

import java.lang.reflect.Type

class PaymentErrorRemoteRequestListener(delegate: RequestListener<Parameters>) :
    SplytBaseRemoteRequestListener<PaymentErrorRemoteRequestListener.Parameters>(
        SplytEndpoint.PASSENGER_PAYMENT_Error, delegate
    ) {

    override fun getParametersType(): Type {
        return object : TypeToken<Parameters?>() {}.getType()
    }

    class Parameters() : com.zalretro.network.c.Parameters() {
        /**
         * The JSON key is "payment" while the field is called error, so the ErrorResponse is read
         * from the message's payment entry.
         */
        @SerializedName("payment")
        var error: ErrorResponse? = null
    }

}
