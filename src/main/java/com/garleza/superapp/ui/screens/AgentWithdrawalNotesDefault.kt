/*
 * Creates a new empty-string Compose state for withdrawal notes on each call.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AgentWithdrawalNotesDefault : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
