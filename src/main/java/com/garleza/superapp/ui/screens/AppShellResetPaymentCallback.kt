/*
 * Returns the single-payment flow to the pay menu. It clears stored customer-payment identities
 * for the current owner scope, drops any pending quote and restores prefill defaults before
 * changing the route.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.idempotency.P2pOperationIdentityStore

internal class AppShellResetPaymentCallback(
    private val customerPaymentIdentityStore: P2pOperationIdentityStore,
    private val apiBaseUrl: String,
    private val userIdentifier: String,
    private val dashboard: MutableState<CustomerDashboard?>,
    private val pendingCustomerPaymentQuote: MutableState<PendingCustomerPaymentQuote?>,
    private val payPrefill: MutableState<PaymentFlowPrefill>,
    private val payRoute: MutableState<PayRoute>
) : () -> Unit {
    override fun invoke() {
        // The owner scope is derived from the dashboard value at call time, so the identities
        // cleared match the current dashboard.
        customerPaymentIdentityStore.clear(
            currentP2pOwnerScope(apiBaseUrl, userIdentifier, dashboard)
        )
        pendingCustomerPaymentQuote.value = null
        // A fresh PaymentFlowPrefill() is assigned rather than null because this holder's type is
        // non-nullable.
        payPrefill.value = PaymentFlowPrefill()
        payRoute.value = PayRoute.MENU
    }
}
