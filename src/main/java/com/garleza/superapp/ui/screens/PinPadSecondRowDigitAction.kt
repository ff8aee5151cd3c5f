/*
 * Handles a tap on a second-row digit, handing it to appendDigit with the busy flag, pinLength,
 * pin state and onPinComplete.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class PinPadSecondRowDigitAction(
    private val isBusy: Boolean,
    private val pinLength: Int,
    private val pin: MutableState<String>,
    private val onPinComplete: (String) -> Unit
) : (Int) -> Unit {
    override fun invoke(digit: Int) {
        appendDigit(isBusy, pinLength, pin, onPinComplete, digit)
    }
}
