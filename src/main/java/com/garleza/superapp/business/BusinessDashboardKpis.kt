/*
 * Turns a snapshot of agents, merchants, billers and approvals into dashboard figures: counts of
 * units not marked inactive, a pending-approval count, a summed balance and a currency. The
 * companion's from scans the snapshot lists once each and returns an immutable instance.
 */
package com.garleza.superapp.business

import java.util.Locale

data class BusinessDashboardKpis(
    val activeAgentCount: Int = 0,
    val activeMerchantCount: Int = 0,
    val activeBillerCount: Int = 0,
    val pendingApprovalCount: Int = 0,
    val totalFloat: String? = null,
    val currency: String? = null,
) {
    /**
     * Recomputed on each access from the three counts.
     */
    val totalActiveUnits: Int
        get() = activeAgentCount + activeMerchantCount + activeBillerCount

    companion object {
        fun from(snapshot: BusinessServicesSnapshot): BusinessDashboardKpis {
            // A null status counts as active; only "INACTIVE", in any letter case, excludes a
            // unit.
            fun isActive(unit: BusinessServiceUnit): Boolean =
                unit.status?.uppercase(Locale.ROOT) != "INACTIVE"

            val activeAgents = snapshot.agents.count { isActive(it) }
            val activeMerchants = snapshot.merchants.count { isActive(it) }
            val activeBillers = snapshot.billers.count { isActive(it) }

            val allUnits = snapshot.agents + snapshot.merchants + snapshot.billers
            // Uses the first non-blank currency in agent, merchant, biller order; other units'
            // currencies are ignored.
            val currency = allUnits.firstOrNull { !it.currency.isNullOrBlank() }?.currency

            // Null or unparseable balances are skipped, so "10.5", "abc", "2" gives "12.5"; if
            // none parse, the total stays null rather than "0".
            val totalFloat = allUnits
                .mapNotNull { it.balance?.toBigDecimalOrNull() }
                .takeIf { it.isNotEmpty() }
                ?.reduce { acc, v -> acc + v }
                ?.toPlainString()

            val pendingApprovals = snapshot.approvals.count {
                // Matches case-insensitively, so "pending" also counts.
                it.status.uppercase(Locale.ROOT) in setOf("PENDING_APPROVAL", "PENDING")
            }

            return BusinessDashboardKpis(
                activeAgentCount = activeAgents,
                activeMerchantCount = activeMerchants,
                activeBillerCount = activeBillers,
                pendingApprovalCount = pendingApprovals,
                totalFloat = totalFloat,
                currency = currency,
            )
        }
    }
}
