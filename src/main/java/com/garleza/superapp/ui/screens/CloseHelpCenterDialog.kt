/*
 * A no-argument callback that hides the help center dialog by setting its state to false.
 */
package com.garleza.superapp.ui.screens

internal class CloseHelpCenterDialog(
    private val showHelpCenterDialog: androidx.compose.runtime.MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showHelpCenterDialog.value = false
    }
}
