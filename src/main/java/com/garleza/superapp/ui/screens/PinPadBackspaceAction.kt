/*
 * Backspace key handler that passes the busy flag and shared pin state to backspace.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class PinPadBackspaceAction(
    private val isBusy: Boolean,
    private val pin: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        backspace(isBusy, pin)
    }
}
