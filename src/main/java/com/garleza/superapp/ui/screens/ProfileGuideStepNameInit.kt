/*
 * Creates a fresh nullable String Compose state starting at "ACCOUNT" on each call.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal data object ProfileGuideStepNameInit : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf("ACCOUNT")
}
