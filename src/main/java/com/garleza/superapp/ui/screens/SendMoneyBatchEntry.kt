/*
 * One batch send entry: recipient and amount kept as text, with an optional label.
 */
package com.garleza.superapp.ui.screens

internal data class SendMoneyBatchEntry(
    val recipient: String,
    val amount: String,
    val label: String? = null,
)
