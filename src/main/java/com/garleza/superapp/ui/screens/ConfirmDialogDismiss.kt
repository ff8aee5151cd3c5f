/*
 * Sets the shared showConfirmApprove state to false when invoked and leaves all other state
 * unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ConfirmDialogDismiss(
    private val showConfirmApprove: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showConfirmApprove.value = false
    }
}
