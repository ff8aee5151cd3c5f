/*
 * Creates a fresh String Compose state holding the text "30", not a number.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal data object QrRequestExpiryMinutesInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("30")
}
