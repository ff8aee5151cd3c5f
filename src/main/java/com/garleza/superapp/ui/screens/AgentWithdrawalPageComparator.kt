/*
 * Sorts agent directory entries from the highest to the lowest scoreAgentDirectoryEntry score. The
 * query and the selected agent identifier are read from Compose state during each comparison, so a
 * sort uses their current values.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.AgentDirectoryEntryView

internal class AgentWithdrawalPageComparator(
    private val recentAgentOrder: Map<String, Int>,
    private val directoryQuery: MutableState<String>,
    private val agentIdentifier: MutableState<String>,
) : Comparator<AgentDirectoryEntryView> {
    override fun compare(a: AgentDirectoryEntryView, b: AgentDirectoryEntryView): Int {
        // The arguments are swapped, with b scored first. If a scores 5 and b scores 3,
        // compareValues(3, 5) is negative, so a sorts ahead of b. Equal scores return 0.
        return compareValues(
            scoreAgentDirectoryEntry(
                entry = b,
                query = directoryQuery.value,
                recentAgentOrder = recentAgentOrder,
                selectedAgentIdentifier = agentIdentifier.value,
            ),
            scoreAgentDirectoryEntry(
                entry = a,
                query = directoryQuery.value,
                recentAgentOrder = recentAgentOrder,
                selectedAgentIdentifier = agentIdentifier.value,
            ),
        )
    }
}
