/*
 * Fetches the first page of payout batches awaiting approval, with at most ten entries.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationPayoutBatchView

internal suspend fun CustomerDashboardRepository.fetchPendingPayoutBatches(): List<OrganizationPayoutBatchView> {
    // If items, content and results are all null, the result is an empty list.
    val batches = api.listOrgPayoutBatches(status = "PENDING_APPROVAL", page = 0, size = 10)
    // Take the first entry list the envelope carries
    return batches.let { it.items ?: it.content
        ?: it.results ?: emptyList() }
}
