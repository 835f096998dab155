package com.zalretro.passenger.ui.fragment.info

import com.zalretro.passenger.util.LegalLinks
import fr.airweb.lestaxisbleus.R

enum class LegalPage(val page: String, val titleId: Int) {
    TERMS(LegalLinks.getSalesTermsPath(), R.string.about_legal_terms_splyt),
    TERMS_OGA(LegalLinks.getSalesTermsPath(), R.string.about_legal_terms),
    SALES(LegalLinks.getTermsPath(), R.string.about_legal_sales),
    APP_TERMS(LegalLinks.getTermsAppSlug(), R.string.about_legal_terms_app),
    PRIVACY_POLICY(LegalLinks.getPrivacyPath(), R.string.about_legal_privacy),
    ACCEPTABLE_USE(LegalLinks.getAcceptableUsePath(), R.string.about_legal_acceptable_use),
    EULA(LegalLinks.getEulaPath(), R.string.about_legal_eula),
    THIRD_PARTY_LICENSES(
        LegalLinks.getLicensesPath(),
        R.string.about_legal_licenses
    ),
    TERMS_REGISTER(LegalLinks.getSalesTermsPath(), R.string.registration_terms_terms);
}
