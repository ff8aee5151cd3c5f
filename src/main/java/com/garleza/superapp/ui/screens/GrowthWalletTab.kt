/*
 * Three growth wallet tabs, each with a fixed English label and an icon, listed in the order that
 * iterating over the entries returns. The labels describe each tab's content rather than repeating
 * the constant names, so ACTIVITY, for example, reads Loan history.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Savings
import androidx.compose.ui.graphics.vector.ImageVector

internal enum class GrowthWalletTab(
    val label: String,
    val icon: ImageVector
) {
    BORROW("Products & request", Icons.Filled.AccountBalanceWallet),
    SAVE("Build limit", Icons.Filled.Savings),
    ACTIVITY("Loan history", Icons.Filled.ReceiptLong)
}
