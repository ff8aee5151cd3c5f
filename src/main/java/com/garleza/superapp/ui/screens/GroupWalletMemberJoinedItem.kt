/*
 * Adds a "Joined" row for a group wallet member only when the member has a join value.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garleza.superapp.api.GroupWalletMemberView

@Composable
fun ColumnScope.GroupWalletMemberJoinedItem(member: GroupWalletMemberView) {
    // A null, empty or whitespace-only join value adds no row at all.
    member.joinedAt?.takeIf { it.isNotBlank() }?.let { MetricRow("Joined", it) }
}
