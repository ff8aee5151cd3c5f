/*
 * Click action for a preset amount chip that hides the keyboard and focus and sets the amount to
 * the preset text. It writes noFrillsReferenceLabel into the reference only when the reference is
 * blank. Unlike BundleSelectClick, it leaves the bundle code untouched.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class PresetAmountClick(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val presetAmount: String,
    private val noFrillsReferenceLabel: String,
    private val amount: MutableState<String>,
    private val reference: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        keyboardController?.hide()
        focusManager.clearFocus(force = true)
        amount.value = presetAmount
        // Only fill the reference when the user hasn't entered one.
        if (reference.value.isBlank()) {
            reference.value = noFrillsReferenceLabel
        }
    }
}
