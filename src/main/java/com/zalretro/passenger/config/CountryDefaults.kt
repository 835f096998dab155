package com.zalretro.passenger.config

import com.zalretro.passenger.cache.ApplicationConfigCache
import com.zalretro.passenger.model.CountryConfig
import java.util.Locale

/**
 * The country preselected in phone and card forms: the device's country when the remote configuration
 * knows it, else France.
 */
object CountryDefaults {

    fun defaultCountry(): CountryConfig {
        val alpha2 = Locale.getDefault().country
        return ApplicationConfigCache.get().countries?.firstOrNull { it.alpha2.equals(alpha2, ignoreCase = true) }
            ?: CountryConfig("France", "FR", "33")
    }
}
