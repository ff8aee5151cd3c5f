/*
 * Creates the initial limit amount text state, which stays empty until the user enters one.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LimitAmountStateInit : Function0<MutableState<String>> {
	override fun invoke(): MutableState<String> = mutableStateOf("")
}
