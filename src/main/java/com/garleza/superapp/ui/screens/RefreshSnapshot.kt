/*
 * Builds a ProfileRefreshSnapshot by loading four profile sections from the repository
 * concurrently inside coroutineScope and awaiting all of them. It then logs which loads succeeded
 * and keeps each successful value, while each failed one becomes null. Documents are sorted with
 * CreatedAtDescendingComparator and the locale is cleaned up before packing.
 */
package com.garleza.superapp.ui.screens

import android.util.Log
import com.garleza.superapp.api.CustomerOnboardingProfileView
import com.garleza.superapp.api.KycProfileView
import com.garleza.superapp.api.NotificationPreferencesView
import com.garleza.superapp.customer.CustomerDashboardRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// Loads all profile sections in parallel; an error message is only reported when every section failed.
internal suspend fun refreshSnapshot(
    logTag: String,
    repository: CustomerDashboardRepository
): ProfileRefreshSnapshot = coroutineScope {
    // All four asyncs start before the first await, so the loads overlap instead of running one
    // after another.
    val loadedProfile = async { loadProfile(repository) }
    val loadedPreferences = async { loadPreferences(repository) }
    val loadedKycProfile = async { loadKycProfile(repository) }
    val loadedKycDocuments = async { loadKycDocuments(repository) }
    val loadedProfileResult = loadedProfile.await()
    val loadedPreferencesResult = loadedPreferences.await()
    val loadedKycProfileResult = loadedKycProfile.await()
    val loadedKycDocumentsResult = loadedKycDocuments.await()
    Log.i(
        logTag,
        "Profile refresh completed profileSuccess=${loadedProfileResult.isSuccess} " +
            "preferencesSuccess=${loadedPreferencesResult.isSuccess} " +
            "kycSuccess=${loadedKycProfileResult.isSuccess} " +
            "docsSuccess=${loadedKycDocumentsResult.isSuccess}"
    )
    val profileValue: CustomerOnboardingProfileView? = loadedProfileResult.getOrNull()
    val preferencesValue: NotificationPreferencesView? = loadedPreferencesResult.getOrNull()
    val kycProfileValue: KycProfileView? = loadedKycProfileResult.getOrNull()
    // This is null when the documents load failed, so no sorting is attempted.
    val kycDocumentsValue = loadedKycDocumentsResult.getOrNull()
        ?.sortedWith(CreatedAtDescendingComparator())
    // For example, "  en  " becomes "en", while a blank locale or missing preferences give null.
    val localeValue = preferencesValue?.preferredLocale?.trim()?.takeIf(String::isNotBlank)
    val loadError = if (
        loadedProfileResult.isFailure &&
        loadedPreferencesResult.isFailure &&
        loadedKycProfileResult.isFailure &&
        loadedKycDocumentsResult.isFailure
    ) {
        // The first non-null message is taken in the order profile, preferences, KYC, documents.
        // The fixed text is used only if all four messages are null.
        loadedProfileResult.exceptionOrNull()?.message
            ?: loadedPreferencesResult.exceptionOrNull()?.message
            ?: loadedKycProfileResult.exceptionOrNull()?.message
            ?: loadedKycDocumentsResult.exceptionOrNull()?.message
            ?: "Failed to load profile information."
    } else {
        // Any single success clears the error, so partial results carry no message and each field
        // must be null-checked separately.
        null
    }
    ProfileRefreshSnapshot(
        profile = profileValue,
        preferences = preferencesValue,
        kycProfile = kycProfileValue,
        kycDocuments = kycDocumentsValue,
        preferredLocale = localeValue,
        errorMessage = loadError
    )
}
