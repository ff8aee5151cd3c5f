package com.garleza.superapp.ui.screens

/**
 * amount is kept as a String, not a number; label may be omitted.
 */
private data class SendMoneyBatchEntry(
    val recipient: String,
    val amount: String,
    val label: String? = null,
)
