package com.garleza.superapp.ui.screens

/**
 * Only id is required; recipient and amount start empty, so a blank draft needs just an id.
 */
private data class SendMoneyBatchRecipientDraft(
    val id: String,
    val recipient: String = "",
    val amount: String = "",
    val label: String? = null,
)
