package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class AppShellApprovalHandled(
    private val launchApprovalRequestId: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(handledAuthorizationId: String) {
        // Only clear the pending launch request if it is the one that was handled.
        if (launchApprovalRequestId.value == handledAuthorizationId) {
            // Null means no approval launch is waiting to be handled.
            launchApprovalRequestId.value = null
        }
    }
}
