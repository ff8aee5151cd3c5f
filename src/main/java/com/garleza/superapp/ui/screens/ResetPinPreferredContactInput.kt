/*
 * Truncates each preferred-contact input to 120 characters and stores it in the shared reset-PIN
 * state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ResetPinPreferredContactInput(
    private val resetPinPreferredContact: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        setResetPinPreferredContact(resetPinPreferredContact, newValue.take(120))
    }
}
