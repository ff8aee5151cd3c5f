/*
 * Opens the send-to-many flow from a clean slate. It clears both the single and the bulk P2P
 * identity stores for the current owner scope, resets the payment prefill, then routes to
 * SEND_TO_MANY.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.idempotency.P2pOperationIdentityStore

internal class SendToManyResetAction(
    private val p2pSingleIdentityStore: P2pOperationIdentityStore,
    private val p2pBulkIdentityStore: P2pOperationIdentityStore,
    private val apiBaseUrl: String,
    private val userIdentifier: String,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val payPrefillState: MutableState<PaymentFlowPrefill>,
    private val payRouteState: MutableState<PayRoute>,
) : () -> Unit {
    /**
     * The owner scope is computed separately for each store, both times from the same inputs at
     * call time. Both clears happen before the route change.
     */
    override fun invoke() { p2pSingleIdentityStore.clear(currentP2pOwnerScope(apiBaseUrl, userIdentifier, dashboardState)); p2pBulkIdentityStore.clear(currentP2pOwnerScope(apiBaseUrl, userIdentifier, dashboardState)); payPrefillState.value = PaymentFlowPrefill(); payRouteState.value = PayRoute.SEND_TO_MANY }
}
