/*
 * Click action for a bundle option that hides the keyboard, drops focus, then stores the bundle's
 * code and copies its price into the amount, filling the reference with the bundle name only if it
 * is blank.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class BundleSelectClick(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val bundle: AirtimeBundleOption,
    private val selectedBundleCode: MutableState<String>,
    private val amount: MutableState<String>,
    private val reference: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        keyboardController?.hide()
        // Setting force to true clears focus even when the focused field would hold on to it.
        focusManager.clearFocus(force = true)
        selectedBundleCode.value = bundle.code
        amount.value = bundle.price
        // Only fill the reference when the user hasn't entered one.
        if (reference.value.isBlank()) {
            reference.value = bundle.bundleName
        }
    }
}
