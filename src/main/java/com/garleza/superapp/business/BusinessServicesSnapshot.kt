/*
 * Groups six lists of business records into one immutable snapshot value.
 */
package com.garleza.superapp.business

/**
 * Each list defaults to empty, so a missing category is never null.
 */
data class BusinessServicesSnapshot(
    val agents: List<BusinessServiceUnit> = emptyList(),
    val merchants: List<BusinessServiceUnit> = emptyList(),
    val billers: List<BusinessServiceUnit> = emptyList(),
    val cashOutRequests: List<BusinessCashOutRequest> = emptyList(),
    val approvals: List<BusinessApprovalBatch> = emptyList(),
    val settlements: List<BusinessSettlementBatch> = emptyList()
)
