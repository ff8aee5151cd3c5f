/*
 * Creates the initial category text state for the edit form, starting as an empty string.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EditCategoryStateInit : Function0<MutableState<String>> {
	override fun invoke(): MutableState<String> = mutableStateOf("")
}
