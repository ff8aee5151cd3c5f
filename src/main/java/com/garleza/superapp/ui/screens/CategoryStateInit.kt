/*
 * Creates the initial category text state for a Compose form, starting as an empty string.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CategoryStateInit : Function0<MutableState<String>> {
	override fun invoke(): MutableState<String> = mutableStateOf("")
}
