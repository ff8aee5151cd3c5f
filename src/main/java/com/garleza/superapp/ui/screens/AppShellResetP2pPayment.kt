/*
 * Abandons an in-progress customer payment: it forgets the stored operation identity, drops the
 * pending quote and returns the pay screen to its menu.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.idempotency.P2pOperationIdentityStore

import kotlin.Unit
import kotlin.jvm.functions.Function0

private class AppShellResetP2pPayment(
    private val customerPaymentIdentityStore: P2pOperationIdentityStore,
    private val apiBaseUrl: String,
    private val userIdentifier: String,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val pendingCustomerPaymentQuoteState: MutableState<PendingCustomerPaymentQuote?>,
    private val payRouteState: MutableState<PayRoute>
) : Function0<Unit> {
    override fun invoke() {
        // The owner scope is rebuilt from dashboardState on each call rather than at construction.
        // A dashboard loaded after this object was created therefore still selects the entry to
        // clear.
        customerPaymentIdentityStore.clear(
            currentP2pOwnerScope(
                apiBaseUrl = apiBaseUrl,
                userIdentifier = userIdentifier,
                dashboardState = dashboardState
            )
        )
        pendingCustomerPaymentQuoteState.value = null
        payRouteState.value = PayRoute.MENU
    }
}
