/*
 * No-argument callback that points the held pay-route state back at MENU via setPayRoute.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class PayRouteReset(
    private val payRouteDelegate: MutableState<PayRoute>
) : () -> Unit {
    override fun invoke() {
        setPayRoute(payRouteDelegate, PayRoute.MENU)
    }
}
