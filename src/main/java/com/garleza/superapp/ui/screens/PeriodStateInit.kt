/*
 * Creates the initial period text state as "MONTHLY", the same uppercase form that
 * EditPeriodChanged stores.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PeriodStateInit : Function0<MutableState<String>> {
	override fun invoke(): MutableState<String> = mutableStateOf("MONTHLY")
}
