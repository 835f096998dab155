/*
 * Read-only model of a payment still owed, filled by Gson from JSON keys such as "payment_id" and
 * "_id". Private setters stop other code from changing it, and amount is 0 when the key is absent.
 */
package com.zalretro.passenger.model

import com.google.gson.annotations.SerializedName

class OutstandingPayment {
    @SerializedName("payment_id")
    var paymentMethodId: String? = null
        private set

    @SerializedName("_id")
    var id: String? = null
        private set

    @SerializedName("journey_id")
    var journeyId: String? = null
        private set

    @SerializedName("passenger_group_id")
    var passengerGroupId: String? = null
        private set

    @SerializedName("amount")
    var amount: Int = 0
        private set

    @SerializedName("currency_code")
    var currencyCode: String? = null
        private set
}
