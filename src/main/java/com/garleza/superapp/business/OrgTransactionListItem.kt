/*
 * Holds one organisation transaction with amounts and times kept as strings, and derives a
 * direction flag, a counterparty name and a readable type label for list display.
 */
package com.garleza.superapp.business

import java.util.Locale

data class OrgTransactionListItem(
    val id: String,
    val receiptNumber: String?,
    val transactionType: String?,
    val amount: String?,
    val currency: String?,
    val fee: String?,
    val agentCommission: String?,
    val status: String?,
    val direction: String?,
    val payerName: String?,
    val payerShortcode: String?,
    val payeeName: String?,
    val payeeShortcode: String?,
    val payeeTill: String?,
    val senderMsisdn: String?,
    val recipientMsisdn: String?,
    val externalRef: String?,
    val description: String?,
    val createdAt: String?,
    val completedAt: String?,
    val balanceAfter: String?,
    val channel: String?,
    val reference: String?
) {
    val isIncoming: Boolean get() = direction?.uppercase() == "INCOMING"

    /**
     * Direction is matched case-insensitively: incoming shows the payer and outgoing the payee,
     * each falling back to phone number, then description; any other direction tries payer, then
     * payee.
     */
    val displayName: String get() = when {
        direction?.uppercase() == "INCOMING" -> payerName ?: senderMsisdn ?: description ?: "Unknown"
        direction?.uppercase() == "OUTGOING" -> payeeName ?: recipientMsisdn ?: description ?: "Unknown"
        else -> payerName ?: payeeName ?: description ?: "Transaction"
    }

    /**
     * Underscores become spaces, then the text is lowercased with a capital first letter, e.g.
     * "BILL_PAYMENT" gives "Bill payment"; a null type gives an empty string.
     */
    val typeLabel: String
        get() = transactionType?.replace("_", " ")?.lowercase(Locale.ENGLISH)?.replaceFirstChar { it.uppercaseChar() } ?: ""
}
