package com.garleza.superapp.ui.screens

/**
 * One displayed recipient maps to a list of apiRecipients, which may hold several entries or none.
 */
private data class SendMoneyRecipientInput(
    val displayRecipient: String,
    val apiRecipients: List<String>,
)
