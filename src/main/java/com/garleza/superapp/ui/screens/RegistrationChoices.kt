/*
 * Holds the fixed choice lists for customer and organization registration. Each RegistrationChoice
 * pairs the uppercase code sent to the onboarding service with the string resource shown for it.
 * The document lists are bare codes whose labels come from the matching lookup functions.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.R

/**
 * The choices of the customer registration form and of the document cards: the values sent to the
 * onboarding service, each with its label.
 */
internal fun customerGenderChoices(): List<RegistrationChoice> = listOf(
    RegistrationChoice("FEMALE", R.string.register_gender_female),
    RegistrationChoice("MALE", R.string.register_gender_male),
    RegistrationChoice("OTHER", R.string.register_gender_other),
)

internal fun wealthSourceChoices(): List<RegistrationChoice> = listOf(
    RegistrationChoice("SALARY", R.string.register_wealth_salary),
    RegistrationChoice("BUSINESS", R.string.register_wealth_business),
    RegistrationChoice("INVESTMENT", R.string.register_wealth_investment),
    RegistrationChoice("PENSION", R.string.register_wealth_pension),
    RegistrationChoice("REMITTANCE", R.string.register_wealth_remittance),
    RegistrationChoice("OTHER", R.string.register_wealth_other),
)

/**
 * Every code here should have its own branch in kycDocTypeLabelRes, because any code that function
 * does not name falls to the generic other label.
 */
internal fun kycDocumentTypes(): List<String> = listOf(
    "NATIONAL_ID", "PASSPORT", "DRIVERS_LICENSE", "PROOF_OF_ADDRESS", "UTILITY_BILL", "BANK_STATEMENT", "SELFIE", "OTHER",
)

/**
 * Unknown codes, and OTHER itself, map to the other label rather than failing.
 */
internal fun kycDocTypeLabelRes(type: String): Int = when (type) {
    "NATIONAL_ID" -> R.string.doc_type_national_id
    "PASSPORT" -> R.string.doc_type_passport
    "DRIVERS_LICENSE" -> R.string.doc_type_drivers_license
    "PROOF_OF_ADDRESS" -> R.string.doc_type_proof_of_address
    "UTILITY_BILL" -> R.string.doc_type_utility_bill
    "BANK_STATEMENT" -> R.string.doc_type_bank_statement
    "SELFIE" -> R.string.doc_type_selfie
    else -> R.string.doc_type_other
}

/**
 * PROOF_OF_ADDRESS appears in both lists, but here it is labelled by orgDocTypeLabelRes with its
 * organization string.
 */
internal fun orgDocumentTypes(): List<String> = listOf(
    "COMPANY_REGISTRATION", "TAX_CERTIFICATE", "DIRECTOR_ID", "PROOF_OF_ADDRESS", "BANK_CONFIRMATION", "OTHER",
)

/**
 * As with the KYC lookup, any code not listed here, including OTHER, gets the other label.
 */
internal fun orgDocTypeLabelRes(type: String): Int = when (type) {
    "COMPANY_REGISTRATION" -> R.string.org_doc_type_company_registration
    "TAX_CERTIFICATE" -> R.string.org_doc_type_tax_certificate
    "DIRECTOR_ID" -> R.string.org_doc_type_director_id
    "PROOF_OF_ADDRESS" -> R.string.org_doc_type_proof_of_address
    "BANK_CONFIRMATION" -> R.string.org_doc_type_bank_confirmation
    else -> R.string.org_doc_type_other
}
