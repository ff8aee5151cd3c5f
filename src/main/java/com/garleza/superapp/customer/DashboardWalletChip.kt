/*
 * Holds one wallet entry: walletId and title are required, the text fields default to null, and
 * isPrimary defaults to false.
 */
package com.garleza.superapp.customer

data class DashboardWalletChip(
    val walletId: String,
    val title: String,
    val maskedAccountNumber: String? = null,
    val balance: String? = null,
    val currency: String? = null,
    val accountType: String? = null,
    val isPrimary: Boolean = false
)
