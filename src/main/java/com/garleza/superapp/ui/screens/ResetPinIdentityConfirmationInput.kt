/*
 * Limits each typed identity-confirmation value to its first 32 characters before writing it into
 * the shared state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ResetPinIdentityConfirmationInput(
    private val resetPinIdentityConfirmation: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        setResetPinIdentityConfirmation(resetPinIdentityConfirmation, newValue.take(32))
    }
}
