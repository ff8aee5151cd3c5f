/*
 * Yields a new transaction PIN state that starts empty.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val purchaseTransactionPinState: () -> MutableState<String> = { mutableStateOf("") }
