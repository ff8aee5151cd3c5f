/*
 * Supplies a new Compose state holder for the deals provider code, starting empty.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DealsProviderCodeInit : Function0<MutableState<String>> {
    public override operator fun invoke(): MutableState<String> = mutableStateOf("")
}
