/*
 * Two list modes for approvals: active items or past history.
 */
package com.garleza.superapp.ui.screens

internal enum class ApprovalListMode {
    ACTIVE,
    HISTORY,
}
