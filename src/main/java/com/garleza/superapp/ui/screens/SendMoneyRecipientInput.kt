/*
 * Parsed recipient input: one display string and the list of recipient strings for API calls.
 */
package com.garleza.superapp.ui.screens

internal data class SendMoneyRecipientInput(
    val displayRecipient: String,
    val apiRecipients: List<String>,
)
