/*
 * Each call creates a new state holder for the goal category, starting at Emergency.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SavingsGoalsCategoryState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("Emergency")
}
