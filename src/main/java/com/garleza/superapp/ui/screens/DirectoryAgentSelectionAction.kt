/*
 * A zero-argument callback that, when invoked, passes the one directory agent captured at
 * construction to the selection handler.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.AgentDirectoryEntryView

internal class DirectoryAgentSelectionAction(
    private val applyDirectoryAgentSelection: (AgentDirectoryEntryView) -> Unit,
    private val directoryAgent: AgentDirectoryEntryView,
) : () -> Unit {

    override fun invoke() {
        applyDirectoryAgentSelection(directoryAgent)
    }
}
