/*
 * Lists the business service screens, each with a title, a one-line summary and an icon used to
 * present it. The values are fixed constants set at declaration, and nothing here loads data or
 * changes state. entries() and values() return them in declaration order, so reordering entries
 * changes any list built from them.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Approval
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * All three properties are read-only and fixed per entry, and title and summary are plain English
 * strings rather than resources.
 */
enum class BusinessServiceRoute(
    val title: String,
    val summary: String,
    val icon: ImageVector,
) {
    AGENTS(
        title = "Agents",
        summary = "Live agent units, balances, and routing details for your organization.",
        icon = Icons.Filled.SupportAgent,
    ),
    MERCHANTS(
        title = "Merchants",
        summary = "Live merchant units with till balances and collection routing.",
        icon = Icons.Filled.Storefront,
    ),
    BILLERS(
        title = "Billers",
        summary = "Live biller units with paybill routing and wallet balances.",
        icon = Icons.AutoMirrored.Filled.ReceiptLong,
    ),
    /**
     * Uses the same ReceiptLong icon as BILLERS, so the icon alone does not tell these two entries
     * apart.
     */
    CASH_OUT_REQUESTS(
        title = "Cash-out Requests",
        summary = "Customer cash-out requests waiting for assigned agent confirmation.",
        icon = Icons.AutoMirrored.Filled.ReceiptLong,
    ),
    APPROVALS(
        title = "Approvals",
        summary = "Pending payout approval batches sourced from the live org payouts API.",
        icon = Icons.Filled.Approval,
    ),
    SETTLEMENTS(
        title = "Settlements",
        summary = "Settlement batches and payable totals from the live settlement engine.",
        icon = Icons.Filled.AccountBalance,
    ),
    TEAM(
        title = "Team",
        summary = "View organization users, their roles, and unit assignments.",
        icon = Icons.Filled.People,
    ),
    /**
     * Last entry, so any entry added after it appears at the end of entries().
     */
    SETTINGS(
        title = "Settings",
        summary = "Organization profile and settings.",
        icon = Icons.Filled.Settings,
    ),
}
