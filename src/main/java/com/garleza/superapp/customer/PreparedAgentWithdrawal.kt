/*
 * Groups a withdrawal's reference, agent, customer number, amount, wallet and optional notes with
 * its AgentWithdrawQuoteView; the amount is kept as a string.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.AgentWithdrawQuoteView

data class PreparedAgentWithdrawal(
    val transactionReference: String,
    val agentIdentifier: String,
    val customerMsisdn: String,
    val amount: String,
    val walletId: String,
    val notes: String?,
    val quote: AgentWithdrawQuoteView
)
