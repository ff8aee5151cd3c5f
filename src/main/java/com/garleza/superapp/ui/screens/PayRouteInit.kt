/*
 * Creates a fresh Compose state holding a PayRoute, starting at MENU, per call.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal data object PayRouteInit : () -> MutableState<PayRoute> {
    override fun invoke(): MutableState<PayRoute> = mutableStateOf(PayRoute.MENU)
}
