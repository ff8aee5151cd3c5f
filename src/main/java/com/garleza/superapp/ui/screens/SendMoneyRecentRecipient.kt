/*
 * A recent send-money recipient: label and mobile number, plus optional amount and last-used text.
 */
package com.garleza.superapp.ui.screens

internal data class SendMoneyRecentRecipient(
    val label: String,
    val mobileNumber: String,
    val amount: String? = null,
    val lastUsedAt: String? = null,
)
