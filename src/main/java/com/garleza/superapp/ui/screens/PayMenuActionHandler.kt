/*
 * Turns a tap on a pay menu entry into navigation by writing to Compose state holders that the
 * caller supplies. Every tap is logged. A disabled entry only posts a notice. An enabled entry
 * resets the payment prefill, then either sets a pay route or opens the customer service deals
 * screen. Send money clears a P2P identity entry before routing, and payouts are gated on a role
 * flag.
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
import com.garleza.superapp.security.AppSecuritySettings

/**
 * Implements the (PayMenuAction) -> Unit function type, so an instance can be passed directly as a
 * menu click callback. invoke never reads appSecuritySettings, onAuthorizeServicePinAction or
 * anything from highlightedDealProductIdState onward; these are only forwarded to
 * openCustomerServiceRoute on the airtime branch.
 */
internal class PayMenuActionHandler(
    private val analyticsTracker: AnalyticsTracker,
    private val context: Context,
    private val p2pSingleIdentityStore: P2pOperationIdentityStore,
    private val canOpenBusinessSecureInbox: Boolean,
    private val noticeState: MutableState<String?>,
    private val payPrefillState: MutableState<PaymentFlowPrefill>,
    private val apiBaseUrl: String,
    private val userIdentifier: String,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val payRouteState: MutableState<PayRoute>,
    private val appSecuritySettings: AppSecuritySettings,
    private val onAuthorizeServicePinAction: (String, () -> Unit) -> Unit,
    private val highlightedDealProductIdState: MutableState<String?>,
    private val customerServiceRouteState: MutableState<CustomerServiceRoute?>,
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val availablePayGuideSteps: List<CustomerPayGuideStep>,
    private val availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    private val availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    private val availableProfileGuideSteps: List<CustomerProfileGuideStep>,
    private val selectedTabState: MutableState<AppTab>,
    private val businessServiceRouteState: MutableState<BusinessServiceRoute?>,
    private val showNotificationsState: MutableState<Boolean>,
    private val payGuideStepNameState: MutableState<String?>,
    private val payGuideVisibleState: MutableState<Boolean>,
    private val walletGuideStepNameState: MutableState<String?>,
    private val walletGuideVisibleState: MutableState<Boolean>,
    private val activityGuideStepNameState: MutableState<String?>,
    private val activityGuideVisibleState: MutableState<Boolean>,
    private val profileGuideStepNameState: MutableState<String?>,
    private val profileGuideVisibleState: MutableState<Boolean>,
) : (PayMenuAction) -> Unit {
    // Tracking runs before the enabled check, so taps on disabled entries are still recorded with
    // the action's target.
    override fun invoke(action: PayMenuAction) { analyticsTracker.track(TelemetrySurface.PAY, TelemetryAction.CLICK, action.target)
        // A disabled entry stops here. The notice embeds the entry's own label in the "available
        // later" message, and the prefill and route keep their previous values.
        if (!action.enabled) { noticeState.value = context.getString(R.string.payment_flow_available_later, context.getString(action.labelRes)); return }
        // Every enabled action replaces the prefill with a fresh default, including actions that
        // fall to the else branch and do nothing more, so no earlier prefill carries into the next
        // flow.
        payPrefillState.value = PaymentFlowPrefill()
        when (action) {
            // The single P2P identity store is cleared for the current owner scope before the
            // route changes. The send money screen therefore opens with that scope's stored entry
            // already removed.
            PayMenuAction.SEND_MONEY -> { p2pSingleIdentityStore.clear(currentP2pOwnerScope(apiBaseUrl, userIdentifier, dashboardState)); payRouteState.value = PayRoute.SEND_MONEY }
            // Airtime does not set a pay route. It opens the customer service DEALS route with
            // source "pay_airtime_catalog" and canPop true, passing through the state holders this
            // class was built with.
            PayMenuAction.AIRTIME -> openCustomerServiceRoute(appSecuritySettings = appSecuritySettings,context = context,onAuthorizeServicePinAction = onAuthorizeServicePinAction,highlightedDealProductIdState = highlightedDealProductIdState,customerServiceRouteState = customerServiceRouteState,analyticsTracker = analyticsTracker,isBusinessApp = isBusinessApp,uiPreferencesStore = uiPreferencesStore,availablePayGuideSteps = availablePayGuideSteps,availableWalletGuideSteps = availableWalletGuideSteps,availableActivityGuideSteps = availableActivityGuideSteps,availableProfileGuideSteps = availableProfileGuideSteps,selectedTabState = selectedTabState,payRouteState = payRouteState,businessServiceRouteState = businessServiceRouteState,showNotificationsState = showNotificationsState,payGuideStepNameState = payGuideStepNameState,payGuideVisibleState = payGuideVisibleState,walletGuideStepNameState = walletGuideStepNameState,walletGuideVisibleState = walletGuideVisibleState,activityGuideStepNameState = activityGuideStepNameState,activityGuideVisibleState = activityGuideVisibleState,profileGuideStepNameState = profileGuideStepNameState,profileGuideVisibleState = profileGuideVisibleState,noticeState = noticeState,route = CustomerServiceRoute.DEALS,source = "pay_airtime_catalog",canPop = true)
            PayMenuAction.MERCHANT -> payRouteState.value = PayRoute.PAY_MERCHANT
            PayMenuAction.PAY_BILL -> payRouteState.value = PayRoute.PAY_BILL
            PayMenuAction.WITHDRAW -> payRouteState.value = PayRoute.AGENT_WITHDRAW
            PayMenuAction.MOBILE_TO_BANK -> payRouteState.value = PayRoute.MOBILE_TO_BANK
            PayMenuAction.FLOAT_TRANSFER -> payRouteState.value = PayRoute.FLOAT_TRANSFER
            PayMenuAction.CASH_IN -> payRouteState.value = PayRoute.CASH_IN
            PayMenuAction.CASH_OUT_REQUESTS -> payRouteState.value = PayRoute.CASH_OUT_REQUESTS
            // For example, an enabled PAYOUTS tap with canOpenBusinessSecureInbox false is tracked
            // and resets the prefill. It leaves the route unchanged and only shows the role
            // notice.
            PayMenuAction.PAYOUTS -> if (canOpenBusinessSecureInbox) payRouteState.value = PayRoute.PAYOUTS else noticeState.value = "This organization role cannot access secure mobile approvals."
            PayMenuAction.SCAN_QR -> payRouteState.value = PayRoute.SCAN_QR
            else -> Unit
        }
    }
}
