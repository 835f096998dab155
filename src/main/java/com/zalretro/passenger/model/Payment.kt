/*
 * Read-only record of a payment decoded by Gson, holding the amount, refunded amount, status,
 * currency, creation date and id. Every field is nullable, so any missing JSON key leaves it null.
 */
package com.zalretro.passenger.model

import com.google.gson.annotations.SerializedName
import java.util.Date

class Payment {
    @SerializedName("amount")
    var amount: Int? = null
        private set

    @SerializedName("status")
    var status: String? = null
        private set

    @SerializedName("amount_refunded")
    var amountRefunded: Int? = null
        private set

    @SerializedName("currency_code")
    var currencyCode: String? = null
        private set

    @SerializedName("created")
    var created: Date? = null
        private set

    @SerializedName("_id")
    var id: String? = null
        private set
}
