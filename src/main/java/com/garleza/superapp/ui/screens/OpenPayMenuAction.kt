/*
 * Callable that passes PayRoute.MENU to setPayRoute for the held pay route state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

private class OpenPayMenuAction(
    private val payRouteState: MutableState<PayRoute>,
) : () -> Unit {
    override fun invoke() {
        setPayRoute(payRouteState, PayRoute.MENU)
    }
}
