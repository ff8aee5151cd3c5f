/*
 * Stores the chosen WorkspaceRole in shared Compose state, replacing the previous selection for
 * everything that reads it.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState
import com.garleza.superapp.model.WorkspaceRole

class SelectWorkspace(
    private val selectedWorkspace: MutableState<WorkspaceRole>,
) : (WorkspaceRole) -> Unit {
    override fun invoke(nextWorkspace: WorkspaceRole) {
        selectedWorkspace.value = nextWorkspace
    }
}
