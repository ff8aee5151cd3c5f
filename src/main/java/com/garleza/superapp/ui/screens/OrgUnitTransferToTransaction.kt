package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.OrgUnitTransferView
import com.garleza.superapp.api.TransactionView

/**
 * A unit-to-unit float transfer as a transaction row for the success page: the server's amount,
 * else the amount that was asked for, and its receipt number, else its reference.
 */
internal fun OrgUnitTransferView.orgUnitTransferToTransaction(fallbackAmountKes: String, currency: String?): TransactionView =
    TransactionView(
        id = transactionId,
        type = "FLOAT_TRANSFER",
        direction = "OUTGOING",
        amount = amount ?: fallbackAmountKes,
        currency = this.currency ?: currency,
        reference = reference,
        description = listOfNotNull(sourceUnitName, destinationUnitName).joinToString(" → ").ifBlank { null },
        timestamp = createdAt,
        status = status,
        balanceAfter = sourceBalanceAfter,
        receiptNumber = receiptNumber ?: reference,
        correlationId = idempotencyKey,
    )
