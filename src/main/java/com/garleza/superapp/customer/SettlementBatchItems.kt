/*
 * Fetches one settlement-batch page, calling with 0 and 10, and returns its entries.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationSettlementBatchView

internal suspend fun CustomerDashboardRepository.settlementBatchItems(): List<OrganizationSettlementBatchView> {
    val page = api.listOrgSettlementBatches(0, 10)
    // First non-null of items, content or results; empty if all are null.
    return page.items ?: page.content ?: page.results ?: emptyList()
}
