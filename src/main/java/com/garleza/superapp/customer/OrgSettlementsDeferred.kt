/*
 * Wraps settlementBatchItems in optionalApiCall, giving an empty list as its default.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationSettlementBatchView

internal suspend fun CustomerDashboardRepository.fetchOrgSettlements(): List<OrganizationSettlementBatchView> =
    optionalApiCall(emptyList()) { settlementBatchItems() }
