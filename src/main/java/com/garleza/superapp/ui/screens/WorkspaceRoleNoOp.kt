/*
 * Role callback that accepts any workspace role and does nothing.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.model.WorkspaceRole

    private object WorkspaceRoleNoOp : (WorkspaceRole) -> Unit {
        override fun invoke(workspaceRole: WorkspaceRole) {
        }
    }
