/*
 * Creates the initial period text for the edit form, starting empty; budgetUpdate sends it as null
 * while it is blank.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EditPeriodStateInit : Function0<MutableState<String>> {
	override fun invoke(): MutableState<String> = mutableStateOf("")
}
