/*
 * Lists the customer services a screen can offer as enum constants, each bundling the title,
 * one-sentence summary and Material icon shown for it. All of these texts are fixed English
 * literals, unlike the string-resource labels in DateRangeFilter, so changing their wording or
 * translating them means editing them here.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Approval
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.PieChart
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.VolunteerActivism
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Iterating entries or values() returns the ten constants in declaration order, DEALS first and
 * BUDGETS last, so moving a constant changes that order for any code built on that iteration.
 */
internal enum class CustomerServiceRoute(
    val title: String,
    val summary: String,
    val icon: ImageVector
) {
    DEALS(
        title = "Deals",
        summary = "Buy airtime, data, talktime, SMS, and active mobile offers.",
        icon = Icons.Filled.LocalOffer
    ),
    APPROVALS(
        title = "Approvals",
        summary = "Review and approve customer portal transactions from this phone.",
        icon = Icons.Filled.Approval
    ),
    STATEMENTS(
        title = "Statements",
        summary = "Request charged statements, review history, and open downloads.",
        icon = Icons.Filled.ReceiptLong
    ),
    LOANS(
        title = "Loans",
        summary = "View loan products, request a loan, manage active loans, and repay from your wallet.",
        icon = Icons.Filled.AccountBalanceWallet
    ),
    /**
     * Shares the ReceiptLong icon with STATEMENTS, so the icon alone cannot tell these two routes
     * apart; use the title or the constant itself instead.
     */
    INVOICES(
        title = "Invoices",
        summary = "Review customer invoices, choose a wallet, and pay outstanding balances.",
        icon = Icons.Filled.ReceiptLong
    ),
    /**
     * Titles need not match constant names: SAVINGS shows as Savings Goals and BUDGETS shows as
     * Budget Management.
     */
    SAVINGS(
        title = "Savings Goals",
        summary = "Create savings goals, add funds, and manage auto-save progress.",
        icon = Icons.Filled.Savings
    ),
    GROUP_WALLETS(
        title = "Group Wallets",
        summary = "Create shared wallets and contribute from your customer wallet.",
        icon = Icons.Filled.Groups
    ),
    CONTRIBUTIONS(
        title = "Contributions",
        summary = "Join active campaigns and track community fundraising activity.",
        icon = Icons.Filled.VolunteerActivism
    ),
    REWARDS(
        title = "Rewards",
        summary = "See points, reward catalog, redemption history, and redeem live rewards.",
        icon = Icons.Filled.CardGiftcard
    ),
    BUDGETS(
        title = "Budget Management",
        summary = "Track wallet budgets, create new categories, and monitor overspend.",
        icon = Icons.Filled.PieChart
    )
}
