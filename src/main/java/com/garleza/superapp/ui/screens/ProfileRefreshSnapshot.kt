/*
 * Holds one profile refresh result: the onboarding profile, notification preferences, KYC profile
 * and documents, preferred locale and an error message, each nullable so any part may be absent.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.CustomerOnboardingProfileView
import com.garleza.superapp.api.KycDocumentView
import com.garleza.superapp.api.KycProfileView
import com.garleza.superapp.api.NotificationPreferencesView

internal data class ProfileRefreshSnapshot(
    val profile: CustomerOnboardingProfileView?,
    val preferences: NotificationPreferencesView?,
    val kycProfile: KycProfileView?,
    val kycDocuments: List<KycDocumentView>?,
    val preferredLocale: String?,
    val errorMessage: String?,
)
