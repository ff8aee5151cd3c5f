/*
 * Each call creates a new state holder for the optional deposit reference, starting empty.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SavingsGoalsDepositReferenceState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
