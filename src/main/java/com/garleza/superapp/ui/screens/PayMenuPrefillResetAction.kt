/*
 * Returns the pay flow to its menu. The no-argument callback clears the single P2P identity store
 * for the current owner scope, resets the payment prefill, then sets the route to MENU.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.idempotency.P2pOperationIdentityStore

internal class PayMenuPrefillResetAction(
    private val p2pSingleIdentityStore: P2pOperationIdentityStore,
    private val apiBaseUrl: String,
    private val userIdentifier: String,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val payPrefillState: MutableState<PaymentFlowPrefill>,
    private val payRouteState: MutableState<PayRoute>,
) : () -> Unit {
    /**
     * The owner scope is computed when the callback fires, from the dashboard state holder itself
     * rather than a captured value.
     */
    override fun invoke() { p2pSingleIdentityStore.clear(currentP2pOwnerScope(apiBaseUrl, userIdentifier, dashboardState)); payPrefillState.value = PaymentFlowPrefill(); payRouteState.value = PayRoute.MENU }
}
