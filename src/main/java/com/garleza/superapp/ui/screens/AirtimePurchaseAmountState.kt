/*
 * Gives each caller a new amount state that starts empty.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val purchaseAmountState: () -> MutableState<String> = { mutableStateOf("") }
