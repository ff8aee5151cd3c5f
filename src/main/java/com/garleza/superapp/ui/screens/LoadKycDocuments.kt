/*
 * Fetches KYC documents through the repository, returning any thrown exception as a failed Result
 * instead of rethrowing it.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.KycDocumentView
import com.garleza.superapp.customer.CustomerDashboardRepository

suspend fun loadKycDocuments(repository: CustomerDashboardRepository): Result<List<KycDocumentView>> {
    return runCatching { repository.getMyKycDocuments() }
}
