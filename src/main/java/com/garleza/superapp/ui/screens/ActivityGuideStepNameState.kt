/*
 * Supplies a factory that creates fresh Compose state, each starting at "METRICS".
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

    internal object ActivityGuideStepNameState : () -> MutableState<String?> {
        override fun invoke(): MutableState<String?> = mutableStateOf("METRICS")
    }
