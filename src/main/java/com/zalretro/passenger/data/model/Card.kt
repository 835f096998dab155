package com.zalretro.passenger.data.model

import com.google.gson.annotations.SerializedName

/**
 * A payment card as typed in, sent by `passenger.payment.add-card`.
 */
class Card(
    @SerializedName("number") val number: String?,
    @SerializedName("cvv") val cvv: String?,
    @SerializedName("expiry_month") val expiryMonth: String?,
    @SerializedName("expiry_year") val expiryYear: String?
)
