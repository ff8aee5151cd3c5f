/*
 * Handles a tap on a third-row digit, passing it to appendDigit along with the busy flag,
 * pinLength, pin state and callback.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class PinPadThirdRowDigitAction(
    private val isBusy: Boolean,
    private val pinLength: Int,
    private val pin: MutableState<String>,
    private val onPinComplete: (String) -> Unit
) : (Int) -> Unit {
    override fun invoke(digit: Int) {
        appendDigit(isBusy, pinLength, pin, onPinComplete, digit)
    }
}
