/*
 * Turns a tap on a home pay menu entry into navigation: every tap is logged, a disabled entry only
 * shows an "available later" notice, and an enabled one resets the payment prefill, picks a pay
 * route or a notice for its action, then switches to the Pay tab. The handler keeps no state of
 * its own. Every change goes through the MutableState holders and stores given to its constructor,
 * written through the set helpers. Most constructor parameters are there only to be handed
 * unchanged to switchTab.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Implements (PayMenuAction) -> Unit, so an instance can be passed directly as the menu's click
 * callback; being private, it can only be built within this file.
 */
private class PayMenuActionHandler(
    private val analyticsTracker: AnalyticsTracker,
    private val context: Context,
    private val p2pSingleIdentityStore: P2pOperationIdentityStore,
    private val canOpenBusinessSecureInbox: Boolean,
    private val notice: MutableState<String>,
    private val payPrefill: MutableState<PaymentFlowPrefill>,
    private val apiBaseUrl: String,
    private val userIdentifier: String,
    private val dashboard: MutableState<CustomerDashboard>,
    private val payRoute: MutableState<PayRoute>,
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val availablePayGuideSteps: List<CustomerPayGuideStep>,
    private val availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    private val availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    private val availableProfileGuideSteps: List<CustomerProfileGuideStep>,
    private val selectedTab: MutableState<AppTab>,
    private val customerServiceRoute: MutableState<CustomerServiceRoute>,
    private val highlightedDealProductId: MutableState<String>,
    private val businessServiceRoute: MutableState<BusinessServiceRoute>,
    private val showNotifications: MutableState<Boolean>,
    private val payGuideStepName: MutableState<String>,
    private val payGuideVisible: MutableState<Boolean>,
    private val walletGuideStepName: MutableState<String>,
    private val walletGuideVisible: MutableState<Boolean>,
    private val activityGuideStepName: MutableState<String>,
    private val activityGuideVisible: MutableState<Boolean>,
    private val profileGuideStepName: MutableState<String>,
    private val profileGuideVisible: MutableState<Boolean>,
) : (PayMenuAction) -> Unit {
    override fun invoke(action: PayMenuAction) {
        // Tracking runs first and for every tap, enabled or not, with the action's target as the
        // label.
        analyticsTracker.track(TelemetrySurface.HOME, TelemetryAction.CLICK, action.target)
        if (!action.enabled) {
            // A disabled action stops here, with no prefill reset, no route change and no tab
            // switch. The label is resolved with availableInBuild = true, so the notice names the
            // action as it reads when available.
            setNotice(notice, context.getString(R.string.payment_flow_available_later, context.getString(action.labelResFor(availableInBuild = true))))
        } else {
            // Resetting the prefill before routing makes a flow opened from this menu start from a
            // default PaymentFlowPrefill instead of values left by an earlier prefilled flow.
            setPayPrefill(payPrefill, PaymentFlowPrefill())
            when (action) {
                PayMenuAction.SEND_MONEY -> {
                    // Only Send money clears the P2P operation identity store, for the owner scope
                    // built from the API base URL, user identifier and dashboard, and it does so
                    // before its route is set.
                    p2pSingleIdentityStore.clear(currentP2pOwnerScope(apiBaseUrl, userIdentifier, dashboard))
                    setPayRoute(payRoute, PayRoute.SEND_MONEY)
                }

                // Airtime shows the same "available later" notice even when enabled, but unlike
                // the disabled case it still reaches the Pay tab switch below.
                PayMenuAction.AIRTIME -> setNotice(notice, context.getString(R.string.payment_flow_available_later, context.getString(action.labelResFor(availableInBuild = true))))
                PayMenuAction.MERCHANT -> setPayRoute(payRoute, PayRoute.PAY_MERCHANT)
                PayMenuAction.PAY_BILL -> setPayRoute(payRoute, PayRoute.PAY_BILL)
                PayMenuAction.WITHDRAW -> setPayRoute(payRoute, PayRoute.AGENT_WITHDRAW)
                PayMenuAction.MOBILE_TO_BANK -> setPayRoute(payRoute, PayRoute.MOBILE_TO_BANK)
                PayMenuAction.FLOAT_TRANSFER -> setPayRoute(payRoute, PayRoute.FLOAT_TRANSFER)
                PayMenuAction.CASH_IN -> setPayRoute(payRoute, PayRoute.CASH_IN)
                PayMenuAction.CASH_OUT_REQUESTS -> setPayRoute(payRoute, PayRoute.CASH_OUT_REQUESTS)
                PayMenuAction.PAYOUTS -> {
                    // Payouts open only when the business secure inbox is allowed. Otherwise a
                    // fixed notice is set and payRoute keeps its previous value, though the
                    // prefill was already reset.
                    if (canOpenBusinessSecureInbox) {
                        setPayRoute(payRoute, PayRoute.PAYOUTS)
                    } else {
                        setNotice(notice, "This organization role cannot access secure mobile approvals.")
                    }
                }
                PayMenuAction.SCAN_QR -> setPayRoute(payRoute, PayRoute.SCAN_QR)
                else -> Unit
            }
            // Runs after every enabled action, including Airtime and a refused Payouts, so the Pay
            // tab opens even when only a notice was set. The route is written first, so switchTab
            // gets payRoute already holding the new value.
            switchTab(
                analyticsTracker,
                isBusinessApp,
                uiPreferencesStore,
                availablePayGuideSteps,
                availableWalletGuideSteps,
                availableActivityGuideSteps,
                availableProfileGuideSteps,
                selectedTab,
                payRoute,
                customerServiceRoute,
                highlightedDealProductId,
                businessServiceRoute,
                showNotifications,
                payGuideStepName,
                payGuideVisible,
                walletGuideStepName,
                walletGuideVisible,
                activityGuideStepName,
                activityGuideVisible,
                profileGuideStepName,
                profileGuideVisible,
                AppTab.PAY,
                "home_business_action",
            )
        }
    }
}
