/*
 * Creates a new Compose boolean state, starting at false, on each call.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AgentWithdrawalRequestedDefault : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
