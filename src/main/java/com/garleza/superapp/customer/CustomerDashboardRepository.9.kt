package com.garleza.superapp.customer

import com.garleza.superapp.api.CustomerOnboardingProfileView
import com.garleza.superapp.api.OrgWalletSummaryView
import com.garleza.superapp.api.OrganizationPayoutBatchView
import com.garleza.superapp.api.OrganizationProfileView
import com.garleza.superapp.api.OrganizationSettlementBatchView
import com.garleza.superapp.api.OrganizationSummaryView
import com.garleza.superapp.api.OrganizationTransactionDetailsView
import com.garleza.superapp.api.OrganizationUnitView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.api.normalizeEswatiniMobileNumber
import com.garleza.superapp.auth.SessionExpiredException
import java.math.BigDecimal

open class CustomerDashboardRepository {

    companion object

    internal fun mapOrganizationWalletChips(
        organizationUnits: List<OrganizationUnitView>,
        walletSummary: OrgWalletSummaryView,
        selectedUnitId: Int?
    ): List<DashboardWalletChip> {
        // Balances without a unitId are dropped. If a unitId repeats, the last entry wins.
        val balanceByUnitId = walletSummary.unitBalances
            .mapNotNull { entry -> entry.unitId?.let { it to entry } }
            .toMap()

        return organizationUnits
            .mapNotNull { unit ->
                val unitId = unit.id ?: return@mapNotNull null
                val balance = balanceByUnitId[unitId]
                DashboardWalletChip(
                    id = unitId.toString(),
                    label = firstNonBlank(unit.name, unit.unitCode, "Unit $unitId") ?: "Unit $unitId",
                    maskedAccountNumber = maskAccountNumber(firstNonBlank(unit.tillNumber, unit.paybillNumber, unit.unitCode)),
                    availableBalance = firstNonBlank(balance?.balance, walletSummary.closingBalance, "0"),
                    currency = firstNonBlank(balance?.currency, walletSummary.currency, "SZL"),
                    walletHint = firstNonBlank(unit.unitType, "UNIT"),
                    isPrimary = selectedUnitId == unitId
                )
            }
            .take(10)
    }

    internal fun mapOrganizationKpiSummary(summary: OrgWalletSummaryView): DashboardKpiSummary {
        return DashboardKpiSummary(
            liveBalance = firstNonBlank(summary.closingBalance, "0") ?: "0",
            moneyIn = firstNonBlank(summary.totalInflow, "0") ?: "0",
            moneyOut = firstNonBlank(summary.totalOutflow, "0") ?: "0",
            netChange = firstNonBlank(summary.netChange, "0") ?: "0",
            currency = firstNonBlank(summary.currency, "SZL")
        )
    }

    private fun mapOrganizationTransaction(tx: OrganizationTransactionDetailsView): TransactionView {
        return TransactionView(
            id = firstNonBlank(tx.id, tx.receiptNumber),
            type = firstNonBlank(tx.transactionType, tx.type),
            moneyDirection = deriveOrganizationTransactionDirection(
                firstNonBlank(tx.transactionType, tx.type),
                tx.description,
                firstNonBlank(tx.amount, tx.totalAmount)
            ),
            amount = firstNonBlank(tx.amount, tx.totalAmount),
            currency = firstNonBlank(tx.currency, "SZL"),
            reference = firstNonBlank(tx.reference, tx.externalRef, tx.receiptNumber),
            description = firstNonBlank(tx.description, tx.payeeName, tx.payerName, tx.reference, tx.receiptNumber),
            createdAt = firstNonBlank(tx.completedAt, tx.createdAt, tx.timestamp),
            status = firstNonBlank(tx.status),
            runningBalance = firstNonBlank(tx.balanceAfter)
        )
    }

    internal fun mapOrganizationUpcomingObligations(
        payouts: List<OrganizationPayoutBatchView>,
        settlements: List<OrganizationSettlementBatchView>
    ): List<DashboardUpcomingObligation> {
        val payoutItems = payouts.mapNotNull { payout ->
            val id = payout.id ?: return@mapNotNull null
            DashboardUpcomingObligation(
                id = "payout-$id",
                title = firstNonBlank(payout.name, "Pending payout batch") ?: "Pending payout batch",
                subtitle = firstNonBlank(payout.description, payout.reference),
                amount = firstNonBlank(payout.totalAmount),
                currency = firstNonBlank(payout.currency, "SZL"),
                dueDate = firstNonBlank(payout.createdAt, payout.approvedAt),
                status = firstNonBlank(payout.status, "PENDING_APPROVAL")
            )
        }
        val settlementItems = settlements.mapNotNull { settlement ->
            val id = settlement.id ?: return@mapNotNull null
            DashboardUpcomingObligation(
                id = "settlement-$id",
                title = firstNonBlank(settlement.batchNumber, "Settlement batch") ?: "Settlement batch",
                subtitle = firstNonBlank(settlement.batchReference),
                amount = firstNonBlank(settlement.totalNetPayable),
                currency = firstNonBlank(settlement.currency, "SZL"),
                dueDate = firstNonBlank(settlement.periodEnd, settlement.createdAt),
                status = firstNonBlank(settlement.status, "PENDING")
            )
        }
        // Dates are compared as strings, so ordering is chronological only for sortable formats
        // such as ISO-8601. Null dates sort last. The cap of 8 applies after payouts and
        // settlements are merged.
        return (payoutItems + settlementItems)
            .sortedByDescending { it.dueDate }
            .take(8)
    }

    internal fun mapOrganizationProfileSummary(
        organization: OrganizationSummaryView?,
        profile: OrganizationProfileView?
    ): DashboardCustomerProfile? {
        val organizationId = organization?.id?.toString()
        val resolvedName = firstNonBlank(profile?.name, organization?.name)
        val phoneNumber = normalizeEswatiniMobileNumber(firstNonBlank(profile?.contactPhone, organization?.contactPhone))
        val email = firstNonBlank(profile?.contactEmail, organization?.contactEmail)

        // Null is returned only when no id, name, phone or email could be resolved.
        if (organizationId == null && resolvedName == null && phoneNumber == null && email == null) {
            return null
        }

        return DashboardCustomerProfile(
            id = organizationId ?: profile?.id?.toString(),
            fullName = resolvedName,
            firstName = resolvedName,
            lastName = null,
            phoneNumber = phoneNumber,
            email = email,
            profileImageUrl = firstNonBlank(profile?.profileImageUrl)
        )
    }

    internal fun normalizeCustomerProfile(
        profile: CustomerOnboardingProfileView?
    ): DashboardCustomerProfile? {
        if (profile == null) return null
        return DashboardCustomerProfile(
            id = firstNonBlank(profile.id),
            fullName = firstNonBlank(profile.fullName),
            firstName = firstNonBlank(profile.firstName),
            lastName = firstNonBlank(profile.lastName),
            phoneNumber = normalizeEswatiniMobileNumber(firstNonBlank(profile.phoneNumber)),
            email = firstNonBlank(profile.email),
            profileImageUrl = firstNonBlank(profile.profileImageUrl)
        )
    }

    // Runs the call and returns the fallback on any failure, except an expired session.
    internal suspend fun <T> optionalApiCall(
        fallback: T,
        block: suspend () -> T
    ): T {
        return try {
            block()
        } catch (sessionExpired: SessionExpiredException) {
            throw sessionExpired
        } catch (_: Throwable) {
            fallback
        }
    }

    // Known type keywords decide the direction; otherwise the amount's sign does.
    private fun computeTransactionTotals(transactions: List<TransactionView>): MoneyFlowTotals {
        var moneyIn = BigDecimal.ZERO
        var moneyOut = BigDecimal.ZERO
        transactions.forEach { tx ->
            val amount = parseAmount(tx.amount) ?: return@forEach
            // Direction comes from the type or sign, so the magnitude is always added. A CREDIT of
            // -20 still adds 20 to moneyIn.
            val absAmount = amount.abs()
            val type = tx.type?.uppercase().orEmpty()
            // Out-keywords are tested before in-keywords, so a type matching both counts as money
            // out. For example, "INCOMING_TRANSFER" with amount 50 adds 50 to moneyOut. The
            // amount's sign decides only when neither keyword list matches.
            when {
                isMoneyOut(type) -> moneyOut = moneyOut.add(absAmount)
                isMoneyIn(type) -> moneyIn = moneyIn.add(absAmount)
                amount < BigDecimal.ZERO -> moneyOut = moneyOut.add(absAmount)
                else -> moneyIn = moneyIn.add(absAmount)
            }
        }
        return MoneyFlowTotals(moneyIn = moneyIn, moneyOut = moneyOut)
    }

    private fun isMoneyIn(type: String): Boolean {
        if (type.isBlank()) return false
        return type.contains("CREDIT") ||
            type.contains("TOPUP") ||
            type.contains("DEPOSIT") ||
            type.contains("RECEIVE") ||
            type.contains("INCOMING")
    }

    private fun isMoneyOut(type: String): Boolean {
        if (type.isBlank()) return false
        return type.contains("DEBIT") ||
            type.contains("TRANSFER") ||
            type.contains("PAYMENT") ||
            type.contains("PAY_BILL") ||
            type.contains("BILL") ||
            type.contains("WITHDRAW") ||
            type.contains("OUTGOING") ||
            type.contains("FEE")
    }

    private fun parseAmount(value: String?): BigDecimal? {
        val normalized = value?.trim()
        if (normalized.isNullOrBlank()) return null
        // Commas are dropped before parsing, so "1,250.50" becomes 1250.50. Any other non-numeric
        // text gives null.
        return normalized.replace(",", "").toBigDecimalOrNull()
    }

    private fun decimalString(value: BigDecimal?): String {
        // Null becomes "0". Trailing zeros are removed without scientific notation, so 12.500
        // becomes "12.5" and 1000 becomes "1000", not "1E+3".
        return value?.stripTrailingZeros()?.toPlainString() ?: "0"
    }

    private fun parseBoolean(value: String?): Boolean {
        // Only "1", "y", "yes" or "true" are true, after trimming and ignoring case. Null and
        // everything else are false.
        return when (value?.trim()?.lowercase()) {
            "1", "y", "yes", "true" -> true
            else -> false
        }
    }

    /**
     * Surrounding whitespace is ignored, so " 42 " gives 42. Decimals, overflow and null give
     * null.
     */
    internal fun parseInt(value: String?): Int? = value?.trim()?.toIntOrNull()

}
