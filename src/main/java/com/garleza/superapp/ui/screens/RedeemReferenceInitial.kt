/*
 * Creates a new empty string state each time it is called.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val redeemReferenceInitial: () -> MutableState<String> = {
    mutableStateOf("")
}
