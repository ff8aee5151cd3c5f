package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.security.AppSecuritySettings

/**
 * Opens a customer service on the services tab, tagged with [source] for telemetry. The top bar's
 * back arrow leads from a service back to the services list.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun openCustomerServiceRoute(
    appSecuritySettings: AppSecuritySettings,
    context: Context,
    onAuthorizeServicePinAction: (String, () -> Unit) -> Unit,
    highlightedDealProductIdState: MutableState<String?>,
    customerServiceRouteState: MutableState<CustomerServiceRoute?>,
    analyticsTracker: AnalyticsTracker,
    isBusinessApp: Boolean,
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
    noticeState: MutableState<String?>,
    route: CustomerServiceRoute,
    source: String,
    canPop: Boolean,
) {
    switchTab(
        analyticsTracker, isBusinessApp, uiPreferencesStore,
        availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
        selectedTabState, payRouteState, customerServiceRouteState, highlightedDealProductIdState, businessServiceRouteState,
        showNotificationsState, payGuideStepNameState, payGuideVisibleState, walletGuideStepNameState, walletGuideVisibleState,
        activityGuideStepNameState, activityGuideVisibleState, profileGuideStepNameState, profileGuideVisibleState,
        AppTab.SERVICES, source,
    )
    customerServiceRouteState.value = route
}
