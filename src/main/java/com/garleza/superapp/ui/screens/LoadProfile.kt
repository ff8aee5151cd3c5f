/*
 * Loads the onboarding profile through the repository, turning any exception it throws into a
 * failed Result instead of rethrowing.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.CustomerOnboardingProfileView
import com.garleza.superapp.customer.CustomerDashboardRepository

suspend fun loadProfile(repository: CustomerDashboardRepository): Result<CustomerOnboardingProfileView> {
    return runCatching { repository.getMyProfile() }
}
