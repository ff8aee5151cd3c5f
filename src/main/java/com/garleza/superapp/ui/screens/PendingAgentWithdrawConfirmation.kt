package com.garleza.superapp.ui.screens

import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.customer.PreparedAgentWithdrawal

// A prepared agent withdrawal awaiting confirmation, bound to the scope and
// surface it was started from. Optional quote values read as empty strings.
internal data class PendingAgentWithdrawConfirmation(
    val prepared: PreparedAgentWithdrawal,
    val ownerScope: String,
    val originSurface: TelemetrySurface,
) {
    val agentIdentifier: String get() = prepared.agentIdentifier
    /**
     * A null value comes back as "" here, so a screen cannot tell an omitted value from an empty
     * one.
     */
    val agentName: String get() = prepared.quote.agentName ?: ""
    /**
     * Every getter reads prepared again on each access.
     */
    val agentMsisdn: String get() = prepared.quote.agentMsisdn ?: ""
    val amount: String get() = prepared.amount
    val fee: String get() = prepared.quote.fee ?: ""
    val payeeFee: String get() = prepared.quote.payeeFee ?: ""
    val totalDebit: String get() = prepared.quote.totalDebit ?: ""
    val netCredit: String get() = prepared.quote.netCredit ?: ""
    val currency: String get() = prepared.quote.currency ?: ""
    val customerBalance: String get() = prepared.quote.customerBalance ?: ""
    val walletId: String get() = prepared.walletId
    val notes: String get() = prepared.notes ?: ""
}
