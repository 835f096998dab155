package com.zalretro.passenger.model

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Identifiable
import com.zalretro.passenger.currency.Currency

/**
 * The remote application configuration (`passenger.config`): the countries by dial code, the currencies
 * and the oldest app version still served. Stored by `ApplicationConfigDao` with the hash it came with.
 */
class AppConfig : Identifiable() {
    @SerializedName("_id")
    @get:JvmName("id") @set:JvmName("id") var id: String? = null
    override fun getId() = id
    override fun setId(id: String?) {
        this.id = id
    }

    @SerializedName("hash")
    var lastConfigHash: String? = null

    @SerializedName("minimum_android_version")
    var minimumAndroidVersion: Int = 0

    @SerializedName("countries")
    var countries: List<CountryConfig>? = null

    @SerializedName("currencies")
    var currencies: List<Currency>? = null

    val isValid: Boolean
        get() = !countries.isNullOrEmpty()

    fun getCountryWithDialCode(dial: String?): CountryConfig? = countries?.firstOrNull { it.dial == dial }

    fun getCurrencyWithCode(code: String?): Currency? = currencies?.firstOrNull { it.code == code }
}
