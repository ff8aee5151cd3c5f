/*
 * Creates the initial icon text state, prefilled with a single emoji rather than left blank.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object IconStateInit : Function0<MutableState<String>> {
	override fun invoke(): MutableState<String> = mutableStateOf("📊")
}
