/*
 * A no-argument callback that hides the legal dialog by setting its state to false.
 */
package com.garleza.superapp.ui.screens

internal class CloseLegalDialog(
    private val showLegalDialog: androidx.compose.runtime.MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showLegalDialog.value = false
    }
}
