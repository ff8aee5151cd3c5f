/*
 * Each call returns a new Compose String state that starts at the step name "WELCOME".
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object HomeGuideStepNameStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("WELCOME")
}
