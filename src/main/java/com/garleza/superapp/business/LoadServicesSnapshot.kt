/*
 * Builds the services snapshot from five pending results, awaiting each in turn. Units are mapped
 * together with the wallet summary and split by unit type. Cash-out requests, payout approvals and
 * settlements are each sorted newest first and then mapped.
 */
package com.garleza.superapp.business

import com.garleza.superapp.api.AgentCashOutRequestView
import com.garleza.superapp.api.OrgWalletSummaryView
import com.garleza.superapp.api.OrganizationPayoutBatchView
import com.garleza.superapp.api.OrganizationSettlementBatchView
import com.garleza.superapp.api.OrganizationUnitView

internal suspend fun BusinessDashboardRepository.loadServicesSnapshot(
    unitsDeferred: kotlinx.coroutines.Deferred<List<OrganizationUnitView>>,
    walletSummaryDeferred: kotlinx.coroutines.Deferred<OrgWalletSummaryView?>,
    cashOutRequestsDeferred: kotlinx.coroutines.Deferred<List<AgentCashOutRequestView>>,
    approvalsDeferred: kotlinx.coroutines.Deferred<List<OrganizationPayoutBatchView>>,
    settlementsDeferred: kotlinx.coroutines.Deferred<List<OrganizationSettlementBatchView>>
): BusinessServicesSnapshot {
    val units = unitsDeferred.await()
    val walletSummary = walletSummaryDeferred.await()
    // Units and the wallet summary must both be awaited before this call because the mapper takes
    // both; the wallet summary may be null.
    val mappedUnits = mapBusinessServiceUnits(units, walletSummary)
    // Units whose type is none of AGENT, MERCHANT or BILLER are mapped but left out of the
    // snapshot.
    val agentUnits = mappedUnits.filter { it.unitType == "AGENT" }
    val merchantUnits = mappedUnits.filter { it.unitType == "MERCHANT" }
    val billerUnits = mappedUnits.filter { it.unitType == "BILLER" }
    // Sorting compares raw timestamp strings; a missing timestamp counts as empty and lands last.
    val cashOutRequests = cashOutRequestsDeferred.await()
        .sortedByDescending { it.requestedAt.orEmpty() }
        .map(::mapCashOutRequest)
    val payoutApprovals = approvalsDeferred.await()
        .sortedByDescending { it.createdAt.orEmpty() }
        .map { mapApprovalBatch(it) }
    val settlements = settlementsDeferred.await()
        .sortedByDescending { it.createdAt.orEmpty() }
        .map { mapSettlementBatch(it) }
    return BusinessServicesSnapshot(
        agents = agentUnits,
        merchants = merchantUnits,
        billers = billerUnits,
        cashOutRequests = cashOutRequests,
        approvals = payoutApprovals,
        settlements = settlements
    )
}
