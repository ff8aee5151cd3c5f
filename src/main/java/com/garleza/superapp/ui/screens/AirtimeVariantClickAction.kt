/*
 * Click handler that hides the keyboard and forces focus off the current field, then stores the
 * chosen purchase variant as its enum constant name in shared string state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class AirtimeVariantClickAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val variant: AirtimePurchaseVariant,
    private val selectedVariantName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        keyboardController?.hide()
        focusManager.clearFocus(force = true)
        selectedVariantName.value = variant.name
    }
}
