/*
 * Builds the organization dashboard's supplementary data from a wallet summary, payout and
 * settlement batches, a profile and units that the caller has already fetched, with each part
 * produced by its own mapper.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrgWalletSummaryView
import com.garleza.superapp.api.OrganizationPayoutBatchView
import com.garleza.superapp.api.OrganizationProfileView
import com.garleza.superapp.api.OrganizationSettlementBatchView
import com.garleza.superapp.api.OrganizationUnitView

internal fun CustomerDashboardRepository.buildOrganizationSupplementary(
    orgWalletSummary: OrgWalletSummaryView?,
    payoutBatches: List<OrganizationPayoutBatchView>,
    settlementBatches: List<OrganizationSettlementBatchView>,
    orgProfile: OrganizationProfileView?,
    organizationUnits: List<OrganizationUnitView>,
): CustomerDashboardSupplementary {
    // organizationScopeStore can be null, and then selectedUnitId is null and is passed to the
    // chip mapper as null.
    val selectedUnitId = organizationScopeStore?.readSelectedUnitId()
    return CustomerDashboardSupplementary(
        kpiSummary = orgWalletSummary?.let(::mapOrganizationKpiSummary),
        walletChips = orgWalletSummary?.let {
            // Without a wallet summary, kpiSummary is null and walletChips is an empty list, so
            // units alone yield no chips.
            mapOrganizationWalletChips(organizationUnits, it, selectedUnitId)
        } ?: emptyList(),
        upcomingObligations = mapOrganizationUpcomingObligations(payoutBatches, settlementBatches),
        profile = mapOrganizationProfileSummary(null, orgProfile),
    )
}
