/*
 * Supplies a new Compose state holder for the deals amount text, starting empty.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DealsAmountTextInit : Function0<MutableState<String>> {
    public override operator fun invoke(): MutableState<String> = mutableStateOf("")
}
