/*
 * Click handler that hides the keyboard and forces focus off the current field, then stores the
 * chosen recipient mode as its enum constant name in shared string state. Renaming that constant
 * changes the stored value.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class AirtimeRecipientModeAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val mode: AirtimeRecipientMode,
    private val recipientModeName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        keyboardController?.hide()
        focusManager.clearFocus(force = true)
        recipientModeName.value = mode.name
    }
}
