/*
 * Yields a new bundle-code state that starts empty; AmountChangeHandler clears it again.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val purchaseSelectedBundleCodeState: () -> MutableState<String> = { mutableStateOf("") }
