/*
 * Loads the organization profile through the repository, writes the result or an error message
 * into the caller's Compose states, then clears loading.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.OrganizationProfileView
import com.garleza.superapp.business.BusinessDashboardRepository

internal suspend fun refreshBusinessSettings(
    repository: BusinessDashboardRepository,
    profile: MutableState<OrganizationProfileView?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    runCatching { repository.loadOrganizationProfile() }
        .onSuccess {
            profile.value = it
        }
        .onFailure {
            // A failure with no message gets a fixed fallback, and profile keeps its previous
            // value.
            error.value = it.message ?: "Failed to load organization settings."
        }
    // Runs after either outcome, so loading ends even when the load fails.
    loading.value = false
}
