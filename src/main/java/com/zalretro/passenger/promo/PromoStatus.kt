/*
 * Lists a promo usage's status, mapped by Gson from lowercase JSON strings.
 */
package com.zalretro.passenger.promo

import com.google.gson.annotations.SerializedName

enum class PromoStatus {
    @SerializedName("active") ACTIVE,
    @SerializedName("pending") PENDING,
    @SerializedName("waiting") WAITING
}
