/*
 * A zero-argument callback that hands the captured nearby agent to the same selection handler type
 * used for directory entries.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.AgentDirectoryEntryView

internal class NearbyAgentSelectionAction(
    private val applyDirectoryAgentSelection: (AgentDirectoryEntryView) -> Unit,
    private val nearbyAgent: AgentDirectoryEntryView,
) : () -> Unit {

    override fun invoke() {
        applyDirectoryAgentSelection(nearbyAgent)
    }
}
