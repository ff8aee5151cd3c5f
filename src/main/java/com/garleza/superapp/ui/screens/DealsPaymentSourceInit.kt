/*
 * Supplies a new Compose state holder for the deals payment source, starting at "WALLET".
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DealsPaymentSourceInit : Function0<MutableState<String>> {
    public override operator fun invoke(): MutableState<String> = mutableStateOf("WALLET")
}
