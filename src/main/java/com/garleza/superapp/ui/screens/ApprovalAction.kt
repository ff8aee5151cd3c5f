/*
 * The two choices on an approval request: approve it or deny it.
 */
package com.garleza.superapp.ui.screens

internal enum class ApprovalAction {
    APPROVE,
    DENY
}
