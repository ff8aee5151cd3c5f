/*
 * Adds optional detail rows for a group wallet contribution to the enclosing column, showing the
 * receipt number first and then the note.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garleza.superapp.api.GroupWalletContributionView

@Composable
fun ColumnScope.GroupWalletContributionItem(contribution: GroupWalletContributionView) {
    // A blank or whitespace-only receipt becomes null here, so it is treated like a missing one.
    val receiptNumber = contribution.receiptNumber?.takeIf { it.isNotBlank() }
    if (receiptNumber != null) {
        MetricRow("Receipt", receiptNumber)
    }
    // The note follows the same rule, so a contribution with neither value adds no rows.
    contribution.note?.takeIf { it.isNotBlank() }?.let { MetricRow("Note", it) }
}
