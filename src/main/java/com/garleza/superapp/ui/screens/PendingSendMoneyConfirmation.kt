/*
 * Immutable snapshot of a send-money confirmation: recipient, amounts kept as strings, optional
 * currency, origin surface, owner scope and idempotency key.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.analytics.TelemetrySurface

internal data class PendingSendMoneyConfirmation(
    val recipient: String,
    val recipientName: String,
    val amount: String,
    val fee: String,
    val totalDebit: String,
    val currency: String?,
    val reference: String,
    val description: String,
    val originSurface: TelemetrySurface,
    val ownerScope: String,
    val idempotencyKey: String
)
