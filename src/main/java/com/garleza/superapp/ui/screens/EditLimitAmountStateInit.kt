/*
 * Creates the initial limit amount text for the edit form, which stays empty until the user enters
 * a value.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EditLimitAmountStateInit : Function0<MutableState<String>> {
	override fun invoke(): MutableState<String> = mutableStateOf("")
}
