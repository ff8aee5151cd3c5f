/*
 * Recent merchant recipient: a display label and till code, with optional last-used text.
 */
package com.garleza.superapp.ui.screens

internal data class RecentMerchantRecipient(
    val label: String,
    val tillCode: String,
    val lastUsedAt: String? = null,
)
