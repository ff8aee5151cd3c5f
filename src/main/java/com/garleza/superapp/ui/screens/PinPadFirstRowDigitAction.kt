/*
 * Handles a tap on a first-row digit by passing it to appendDigit with the captured busy flag,
 * length, pin state and callback.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class PinPadFirstRowDigitAction(
    private val isBusy: Boolean,
    private val pinLength: Int,
    private val pin: MutableState<String>,
    private val onPinComplete: (String) -> Unit
) : (Int) -> Unit {
    override fun invoke(digit: Int) {
        appendDigit(isBusy, pinLength, pin, onPinComplete, digit)
    }
}
