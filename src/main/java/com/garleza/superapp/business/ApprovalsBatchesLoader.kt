package com.garleza.superapp.business

import com.garleza.superapp.api.OrganizationPayoutBatchView

suspend fun BusinessDashboardRepository.approvalsBatchesLoader(): List<OrganizationPayoutBatchView> {
    // Null fields fall through in order; a non-null but empty items list ends the chain.
    val page = api.listOrgPayoutBatches("PENDING_APPROVAL", 0, 25)
    // The page may carry its rows under any of these fields.
    return page.items ?: page.content ?: page.results.orEmpty()
}
