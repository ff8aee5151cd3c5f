/*
 * Each call creates a new state holder for goal priority, with MEDIUM as the default.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SavingsGoalsPriorityState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("MEDIUM")
}
