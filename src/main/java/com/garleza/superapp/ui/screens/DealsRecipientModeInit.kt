/*
 * Supplies a new Compose state holder for the deals recipient mode, starting at "SELF".
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DealsRecipientModeInit : Function0<MutableState<String>> {
    public override operator fun invoke(): MutableState<String> = mutableStateOf("SELF")
}
