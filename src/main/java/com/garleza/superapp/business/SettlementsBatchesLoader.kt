package com.garleza.superapp.business

import com.garleza.superapp.api.OrganizationSettlementBatchView

suspend fun BusinessDashboardRepository.settlementsBatchesLoader(): List<OrganizationSettlementBatchView> {
    // Null fields fall through in order; a non-null but empty items list ends the chain.
    val page = api.listOrgSettlementBatches(0, 25)
    // The page may carry its rows under any of these fields.
    return page.items ?: page.content ?: page.results.orEmpty()
}
