/*
 * Lists the legal documents the app can open. Each one pairs a path, which
 * LegalFragment.openLegalPage inserts into the document URL, with the string resource shown as the
 * row and page title.
 */
package com.zalretro.passenger.ui.fragment.info

import com.zalretro.passenger.util.LegalLinks
import fr.airweb.lestaxisbleus.R

enum class LegalPage(val page: String, val titleId: Int) {
    TERMS(LegalLinks.INSTANCE.salesTermsPath, R.string.about_legal_terms_splyt),
    TERMS_OGA(LegalLinks.INSTANCE.salesTermsPath, R.string.about_legal_terms),
    SALES(LegalLinks.INSTANCE.termsPath, R.string.about_legal_sales),
    APP_TERMS(LegalLinks.INSTANCE.appTermsPath, R.string.about_legal_terms_app),
    PRIVACY_POLICY(LegalLinks.INSTANCE.privacyPath, R.string.about_legal_privacy),
    ACCEPTABLE_USE(LegalLinks.INSTANCE.acceptableUsePath, R.string.about_legal_acceptable_use),
    EULA(LegalLinks.INSTANCE.eulaPath, R.string.about_legal_eula),
    THIRD_PARTY_LICENSES(
        LegalLinks.INSTANCE.licensesPath,
        R.string.about_legal_licenses
    ),
    /**
     * TERMS, TERMS_OGA and this constant all load the same salesTermsPath and differ only in the
     * title shown.
     */
    TERMS_REGISTER(LegalLinks.INSTANCE.salesTermsPath, R.string.registration_terms_terms);
}
