/*
 * Click action for a provider option that hides the keyboard and forces focus off any field. It
 * then stores the provider's code in the shared selected-provider state, replacing the
 * serviceProviderAirtimeNetwork default.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class ProviderSelectClick(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val provider: AirtimeProviderOption,
    private val selectedProviderCode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        keyboardController?.hide()
        focusManager.clearFocus(force = true)
        selectedProviderCode.value = provider.code
    }
}
