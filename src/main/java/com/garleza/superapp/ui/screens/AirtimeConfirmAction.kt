/*
 * Click handler that confirms an airtime purchase. It hides the keyboard, forces focus off the
 * current field, then passes the purchase details to onConfirm.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class AirtimeConfirmAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val onConfirm: (AirtimePurchaseVariant, String, String, String, String, String, String) -> Unit,
    private val selectedVariant: AirtimePurchaseVariant,
    private val effectiveRecipient: String,
    private val selectedProvider: AirtimeProviderOption,
    private val amount: MutableState<String>,
    private val reference: MutableState<String>,
    private val transactionPin: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        keyboardController?.hide()
        focusManager.clearFocus(force = true)
        // Five of the arguments are plain Strings, so the compiler will not catch two of them
        // being swapped. The order must match what onConfirm expects. Amount, reference and PIN
        // are read when the click happens, and the other values are fixed when the handler is
        // built.
        onConfirm(
            selectedVariant,
            effectiveRecipient,
            amount.value,
            reference.value,
            selectedProvider.code,
            selectedProvider.label,
            transactionPin.value,
        )
    }
}
