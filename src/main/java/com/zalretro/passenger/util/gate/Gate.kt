package com.zalretro.passenger.util.gate

import com.zalretro.passenger.ui.fragment.info.LegalPage

/**
 * The legal documents an app shows before letting the user in, with the colours of their pages.
 */
interface Gate {
    val colors: IntArray
    val documents: Array<LegalPage>

    /**
     * Takes the locale as a plain string rather than a Locale.
     */
    fun localize(locale: String): String
}
