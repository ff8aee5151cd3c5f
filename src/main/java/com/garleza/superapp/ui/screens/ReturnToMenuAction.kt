/*
 * Callback that sends the pay flow back to its menu by writing the shared route state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

private class ReturnToMenuAction(
    private val payRouteState: MutableState<PayRoute>
) : () -> Unit {
    override fun invoke() {
        payRouteState.value = PayRoute.MENU
    }
}
