/*
 * Starts a send-money flow from a recent recipient. It clears the stored P2P operation identity
 * for the current owner scope, prefills the recipient and amount, and then routes to SEND_MONEY.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.idempotency.P2pOperationIdentityStore

internal class RecentRecipientPrefillAction(
    private val p2pSingleIdentityStore: P2pOperationIdentityStore,
    private val apiBaseUrl: String,
    private val userIdentifier: String,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val payPrefillState: MutableState<PaymentFlowPrefill>,
    private val payRouteState: MutableState<PayRoute>,
) : (SendMoneyRecentRecipient) -> Unit {
    override fun invoke(recentRecipient: SendMoneyRecentRecipient) {
        p2pSingleIdentityStore.clear(
            currentP2pOwnerScope(apiBaseUrl, userIdentifier, dashboardState),
        )
        // If parseSendMoneyRecipientInput returns null, the raw mobile number is used as the
        // recipient unchanged.
        setPayPrefill(payPrefillState, PaymentFlowPrefill(parseSendMoneyRecipientInput(recentRecipient.mobileNumber)?.displayRecipient ?: recentRecipient.mobileNumber, recentRecipient.amount))
        setPayRoute(payRouteState, PayRoute.SEND_MONEY)
    }
}
