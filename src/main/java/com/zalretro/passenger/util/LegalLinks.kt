/*
 * Supplies legal document paths, gate colours and legal pages through the Gate interface, from a
 * single shared instance behind a private constructor.
 */
package com.zalretro.passenger.util

import com.zalretro.passenger.ui.fragment.info.LegalPage
import com.zalretro.passenger.util.gate.Gate

class LegalLinks private constructor() : Gate {

    val termsPath: String get() = "ltb/terms"
    /**
     * Same path as termsPath.
     */
    val salesTermsPath: String get() = "ltb/terms"
    val appTermsPath: String get() = "legal-app-terms-and-conditions"
    val privacyPath: String get() = "ltb/privacy"
    val acceptableUsePath: String get() = "legal-acceptable-use"
    val eulaPath: String get() = "legal-eula"
    val licensesPath: String get() = "ltb/software-licenses-android"

    override val colors: IntArray
        get() = intArrayOf(0xFF3572A4.toInt(), 0xFF3879AD.toInt(), 0xFF3572A4.toInt())

    override val documents: Array<LegalPage>
        get() = arrayOf(LegalPage.SALES, LegalPage.PRIVACY_POLICY, LegalPage.THIRD_PARTY_LICENSES)

    /**
     * Returns the locale string unchanged.
     */
    override fun localize(locale: String) = locale

    companion object {
        /**
         * The only instance; hasDefaultLegalLinks returns true because documents always holds
         * three pages.
         */
        @JvmField
        val INSTANCE = LegalLinks()

        /** The tour shows its legal page when the app has legal documents to show. */
        fun hasDefaultLegalLinks() = INSTANCE.documents.isNotEmpty()
    }
}
