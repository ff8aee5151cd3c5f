/*
 * Resets the bulk send-money flow by clearing the stored bulk operation identities for the current
 * owner scope, then routes the pay screen back to SEND_MONEY.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.idempotency.P2pOperationIdentityStore

internal class AppShellResetBulkSendMoney(
    private val p2pBulkIdentityStore: P2pOperationIdentityStore,
    private val apiBaseUrl: String,
    private val userIdentifier: String,
    private val dashboard: MutableState<CustomerDashboard?>,
    private val payRoute: MutableState<PayRoute>
) : () -> Unit {
    override fun invoke() {
        // The scope is computed on each call from the dashboard value at that moment, not the
        // value at construction.
        p2pBulkIdentityStore.clear(
            currentP2pOwnerScope(apiBaseUrl, userIdentifier, dashboard)
        )
        payRoute.value = PayRoute.SEND_MONEY
    }
}
