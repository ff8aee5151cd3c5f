/*
 * Each call creates deadline state set to three months after today, as an ISO yyyy-MM-dd string.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.time.LocalDate

internal object SavingsGoalsDeadlineState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf(LocalDate.now().plusMonths(3).toString())
}
