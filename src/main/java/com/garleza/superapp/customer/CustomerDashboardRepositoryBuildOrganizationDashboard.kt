/*
 * Builds an organization-mode CustomerDashboard from views that are already loaded, making no API
 * calls of its own. The wallet is mapped first because the balance mapping needs the wallet's
 * account number, and both then feed normalizeBalances.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrgWalletSummaryView
import com.garleza.superapp.api.OrganizationProfileView
import com.garleza.superapp.api.OrganizationSummaryView
import com.garleza.superapp.api.OrganizationUnitView
import com.garleza.superapp.api.TransactionView

internal fun CustomerDashboardRepository.buildOrganizationDashboard(
    organization: OrganizationSummaryView,
    orgWalletSummary: OrgWalletSummaryView,
    organizationUnits: List<OrganizationUnitView>,
    selectedUnitId: Int?,
    orgTransactions: List<TransactionView>,
    orgProfile: OrganizationProfileView?
): CustomerDashboard {
    // Null when selectedUnitId is null or matches no unit, and the wallet mapping then gets no
    // unit.
    val selectedUnit = organizationUnits.firstOrNull { it.id == selectedUnitId }
    val wallet = mapOrganizationWallet(organization, orgWalletSummary, selectedUnit)
    val balance = mapOrganizationBalance(orgWalletSummary, wallet.accountNumber)
    // Gets the raw selectedUnitId, not the resolved unit.
    val walletMetrics = mapOrganizationWalletChips(organizationUnits, orgWalletSummary, selectedUnitId)
    return CustomerDashboard(
        wallet = wallet,
        balance = balance,
        transactions = orgTransactions,
        balances = normalizeBalances(balance, wallet),
        kpiSummary = mapOrganizationKpiSummary(orgWalletSummary),
        walletChips = walletMetrics,
        profile = mapOrganizationProfileSummary(organization, orgProfile),
    )
}
