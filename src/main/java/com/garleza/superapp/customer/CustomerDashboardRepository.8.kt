package com.garleza.superapp.customer

import com.garleza.superapp.api.BalanceView
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.OrgWalletSummaryView
import com.garleza.superapp.api.OrganizationSummaryView
import com.garleza.superapp.api.OrganizationTransactionSearchRequest
import com.garleza.superapp.api.OrganizationUnitView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.api.WalletView
import com.garleza.superapp.preferences.OrganizationScopeStore
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

open class CustomerDashboardRepository(
    private val api: CoreApiClient,
    private val organizationScopeStore: OrganizationScopeStore? = null,
) {
    /**
     * All five loads run at once inside coroutineScope, so a failure in any of them cancels the
     * rest and is rethrown from here.
     */
    protected suspend fun loadOrganizationSupplementary(baseDashboard: CustomerDashboard): CustomerDashboardSupplementary = coroutineScope {
        val orgProfileDeferred = async { loadOrganizationProfile() }
        val unitBalancesDeferred = async { loadUnitBalances() }
        val payoutsDeferred = async { loadPayouts() }
        val settlementsDeferred = async { loadSettlements() }
        val assignedUnitsDeferred = async { loadAssignedUnits() }
        val orgProfile = orgProfileDeferred.await()
        val orgWalletSummary = unitBalancesDeferred.await()
        val payouts = payoutsDeferred.await()
        val settlements = settlementsDeferred.await()
        val assignedUnits = assignedUnitsDeferred.await()

        // Assembly runs on Dispatchers.Default once every result is in, off the caller's
        // dispatcher.
        withContext(Dispatchers.Default) {
            assembleSupplementary(
                summary = orgWalletSummary,
                payouts = payouts,
                settlements = settlements,
                organizationProfile = orgProfile,
                organizationUnits = assignedUnits,
            )
        }
    }

    protected suspend fun loadOrganizationWalletTransactions(walletId: String?, limit: Int): List<TransactionView> {
        // A numeric wallet id selects an organization unit and is remembered as the current selection.
        val requestedUnitId = walletId?.trim()?.toIntOrNull()
        // The new id is stored before the read below, so an explicit numeric id always wins. Blank
        // or non-numeric ids fall back to the stored unit, and with no store the search is
        // organization-wide.
        requestedUnitId?.let { organizationScopeStore?.writeSelectedUnitId(it) }
        val unitId = requestedUnitId ?: organizationScopeStore?.readSelectedUnitId()
        return loadOrganizationTransactions(limit = limit, organizationUnitId = unitId)
    }

    private suspend fun loadOrganizationTransactions(limit: Int, organizationUnitId: Int?): List<TransactionView> {
        // Only the first page is fetched, and the limit is clamped: 0 becomes 1 and 500 becomes
        // 100.
        val request = OrganizationTransactionSearchRequest(page = 0, limit = limit.coerceIn(1, 100))
        val response = if (organizationUnitId != null) {
            api.searchOrgUnitTransactions(request, organizationUnitId)
        } else {
            api.searchOrgTransactions(request)
        }
        // The first non-null list wins even when it is empty, so an empty items hides content and
        // results.
        val rows = response.items ?: response.content ?: response.results ?: emptyList()
        return rows.map { mapOrganizationTransaction(it) }
    }

    private fun resolveSelectedOrganizationUnitId(organizationUnits: List<OrganizationUnitView>): Int? {
        // Prefer the persisted unit while it is still assigned, then the default unit, then the first one.
        val persisted = organizationScopeStore?.readSelectedUnitId()
        // A persisted id no longer in the list is ignored. An empty list yields null.
        if (persisted != null && organizationUnits.any { it.id == persisted }) {
            return persisted
        }
        return organizationUnits.firstOrNull { it.defaultUnit == true }?.id ?: organizationUnits.firstOrNull()?.id
    }

    fun mapOrganizationWallet(
        organization: OrganizationSummaryView,
        summary: OrgWalletSummaryView,
        selectedUnit: OrganizationUnitView?,
    ): WalletView {
        val currentBalance = firstNonBlank(summary.closingBalance, summary.netChange, "0")
        val currency = firstNonBlank(summary.currency, "SZL")
        val accountNumber = firstNonBlank(
            selectedUnit?.tillNumber,
            selectedUnit?.paybillNumber,
            organization.shortCode,
            organization.id?.toString(),
        )
        val displayName = firstNonBlank(selectedUnit?.name, organization.name, "Organization Account")
        val accountType = firstNonBlank(selectedUnit?.unitType, organization.type, "ORGANIZATION")

        // Only an explicit active == false marks the wallet INACTIVE; a missing flag counts as
        // ACTIVE.
        return WalletView(
            id = organization.id?.toString(),
            balance = currentBalance,
            currency = currency,
            accountNumber = accountNumber,
            displayName = displayName,
            accountType = accountType,
            status = if (organization.active == false) "INACTIVE" else "ACTIVE",
            walletCode = firstNonBlank(selectedUnit?.unitType, "ORGANIZATION"),
        )
    }

    fun mapOrganizationBalance(
        summary: OrgWalletSummaryView,
        fallbackAccountNumber: String,
    ): BalanceView {
        val closingBalance = firstNonBlank(summary.closingBalance, summary.netChange, "0")
        val availableBalance = firstNonBlank(summary.closingBalance, summary.netChange, "0")
        // Pending is |closing - net|: closing 150.00 and net 20.00 give 130.00. A missing net
        // counts as zero, and an unparsable closing leaves pending null.
        val pendingBalance = parseAmount(summary.closingBalance)?.let { closing ->
            val net = parseAmount(summary.netChange) ?: BigDecimal.ZERO
            closing.subtract(net).abs()
        }

        return BalanceView(
            closingBalance = closingBalance,
            availableBalance = availableBalance,
            pendingBalance = decimalString(pendingBalance),
            currency = firstNonBlank(summary.currency, "SZL"),
            accountNumber = fallbackAccountNumber,
        )
    }

}
