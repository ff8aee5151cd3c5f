/*
 * Sends the pay screen back to its menu route without clearing any pending payment data.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import kotlin.Unit
import kotlin.jvm.functions.Function0

private class AppShellReturnToMenu(
    private val payRouteState: MutableState<PayRoute>
) : Function0<Unit> {
    override fun invoke() {
        payRouteState.value = PayRoute.MENU
    }
}
