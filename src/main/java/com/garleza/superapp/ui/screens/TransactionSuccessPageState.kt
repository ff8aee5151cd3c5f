/*
 * Immutable value holder pairing a finished payment's flow and transaction record with text ready
 * for display; money fields arrive as preformatted strings, while completion time stays an
 * Instant.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.preferences.PaymentFavoritePreferenceItem
import java.time.Instant

/**
 * Fee, total debit, balance and favorite default to null, receipt references to empty, and
 * reversible to true.
 */
internal data class TransactionSuccessPageState(
    val flow: PaymentFlow,
    val title: String,
    val transaction: TransactionView,
    val amount: String,
    val currency: String?,
    val fee: String? = null,
    val totalDebit: String? = null,
    val balanceAfter: String? = null,
    val recipientName: String,
    val recipientDetail: String?,
    val reference: String?,
    val receiptReferences: List<String> = emptyList(),
    val reversible: Boolean = true,
    val completedAt: Instant,
    val favorite: PaymentFavoritePreferenceItem? = null,
)
