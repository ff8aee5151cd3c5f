/*
 * Fetches the KYC profile through the repository, wrapping any thrown exception in a failed Result
 * rather than propagating it.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.KycProfileView
import com.garleza.superapp.customer.CustomerDashboardRepository

suspend fun loadKycProfile(repository: CustomerDashboardRepository): Result<KycProfileView> {
    return runCatching { repository.getMyKycProfile() }
}
