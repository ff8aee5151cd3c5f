/*
 * Zero key handler. Unlike the row handlers, it takes no argument and always passes digit 0 to
 * appendDigit with the same captured state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class PinPadZeroAction(
    private val isBusy: Boolean,
    private val pinLength: Int,
    private val pin: MutableState<String>,
    private val onPinComplete: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        appendDigit(isBusy, pinLength, pin, onPinComplete, 0)
    }
}
