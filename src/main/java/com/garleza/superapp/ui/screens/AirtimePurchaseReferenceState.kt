/*
 * Each call yields a new, empty state for the payment reference.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val purchaseReferenceState: () -> MutableState<String> = { mutableStateOf("") }
