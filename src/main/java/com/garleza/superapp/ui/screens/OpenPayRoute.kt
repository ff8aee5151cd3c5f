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
 * Opens a payment flow's screen on the pay tab from another tab (home, wallets): the flow's route
 * with an empty prefill, and for send money a fresh operation identity. A flow that is not allowed
 * only gets a notice naming it.
 */
internal fun openPayRoute(
    isFlowAllowed: (PaymentFlow) -> Boolean,
    context: Context,
    analyticsTracker: AnalyticsTracker,
    isBusinessApp: Boolean,
    p2pSingleIdentityStore: P2pOperationIdentityStore,
    noticeState: MutableState<String?>,
    payPrefillState: MutableState<PaymentFlowPrefill>,
    appSecuritySettings: AppSecuritySettings,
    onAuthorizeServicePinAction: (String, () -> Unit) -> Unit,
    highlightedDealProductIdState: MutableState<String?>,
    customerServiceRouteState: MutableState<CustomerServiceRoute?>,
    uiPreferencesStore: AppUiPreferencesStore,
    availablePayGuideSteps: List<CustomerPayGuideStep>,
    availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    availableProfileGuideSteps: List<CustomerProfileGuideStep>,
    selectedTabState: MutableState<AppTab>,
    payRouteState: MutableState<PayRoute>,
    businessServiceRouteState: MutableState<BusinessServiceRoute?>,
    showNotificationsState: MutableState<Boolean>,
    payGuideStepNameState: MutableState<String?>,
    payGuideVisibleState: MutableState<Boolean>,
    walletGuideStepNameState: MutableState<String?>,
    walletGuideVisibleState: MutableState<Boolean>,
    activityGuideStepNameState: MutableState<String?>,
    activityGuideVisibleState: MutableState<Boolean>,
    profileGuideStepNameState: MutableState<String?>,
    profileGuideVisibleState: MutableState<Boolean>,
    apiBaseUrl: String,
    userIdentifier: String,
    dashboardState: MutableState<CustomerDashboard?>,
    flow: PaymentFlow,
    surface: TelemetrySurface,
) {
    if (!isFlowAllowed(flow)) {
        noticeState.value = context.getString(R.string.payment_flow_available_later, context.getString(flow.titleRes))
        return
    }
    analyticsTracker.track(surface = surface, action = TelemetryAction.CLICK, target = flow.name.lowercase())
    if (flow == PaymentFlow.SEND_MONEY) {
        p2pSingleIdentityStore.clear(currentP2pOwnerScope(apiBaseUrl, userIdentifier, dashboardState))
    }
    payPrefillState.value = PaymentFlowPrefill()
    switchTab(
        analyticsTracker, isBusinessApp, uiPreferencesStore,
        availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
        selectedTabState, payRouteState, customerServiceRouteState, highlightedDealProductIdState,
        businessServiceRouteState, showNotificationsState,
        payGuideStepNameState, payGuideVisibleState, walletGuideStepNameState, walletGuideVisibleState,
        activityGuideStepNameState, activityGuideVisibleState, profileGuideStepNameState, profileGuideVisibleState,
        AppTab.PAY, "${surface.wireName}_${flow.name.lowercase()}",
    )
    setPayRoute(payRouteState, PayRoute.valueOf(flow.name))
}
