/*
 * Wraps the pay entry of the bottom navigation as a no-argument callback. Construction captures
 * the tracker, the preferences store, the pay, wallet, activity and profile guide-step lists, and
 * the tab, route, notification and guide-visibility state holders. Each invocation hands all of
 * them unchanged to switchTab, passing AppTab.PAY as the target and "bottom_nav" as the source
 * label. Because the holders are shared by reference, state changed inside switchTab reaches every
 * part of the shell that reads it on the next recomposition.
 */
package com.garleza.superapp.ui.screens

/**
 * As a Function0<Unit> subclass, this object can serve directly as an onClick lambda. Every holder
 * passed in has to be the instance the shell observes, or a tab change written here would never
 * appear on screen.
 */
internal class AppShellPayTabClick(
    private val analyticsTracker: com.garleza.superapp.analytics.AnalyticsTracker,
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: com.garleza.superapp.preferences.AppUiPreferencesStore,
    private val availablePayGuideSteps: List<CustomerPayGuideStep>,
    private val availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    private val availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    private val availableProfileGuideSteps: List<CustomerProfileGuideStep>,
    private val selectedTabState: androidx.compose.runtime.MutableState<AppTab>,
    private val payRouteState: androidx.compose.runtime.MutableState<PayRoute>,
    private val customerServiceRouteState: androidx.compose.runtime.MutableState<CustomerServiceRoute?>,
    private val highlightedDealProductIdState: androidx.compose.runtime.MutableState<String?>,
    private val businessServiceRouteState: androidx.compose.runtime.MutableState<BusinessServiceRoute?>,
    private val showNotificationsState: androidx.compose.runtime.MutableState<Boolean>,
    private val payGuideStepNameState: androidx.compose.runtime.MutableState<String?>,
    private val payGuideVisibleState: androidx.compose.runtime.MutableState<Boolean>,
    private val walletGuideStepNameState: androidx.compose.runtime.MutableState<String?>,
    private val walletGuideVisibleState: androidx.compose.runtime.MutableState<Boolean>,
    private val activityGuideStepNameState: androidx.compose.runtime.MutableState<String?>,
    private val activityGuideVisibleState: androidx.compose.runtime.MutableState<Boolean>,
    private val profileGuideStepNameState: androidx.compose.runtime.MutableState<String?>,
    private val profileGuideVisibleState: androidx.compose.runtime.MutableState<Boolean>,
) : Function0<Unit> {
    // Stateless beyond its constructor arguments, so each click issues the same switchTab call
    // with the pay tab as target.
    override operator fun invoke() {
        switchTab(
            analyticsTracker = analyticsTracker,
            isBusinessApp = isBusinessApp,
            uiPreferencesStore = uiPreferencesStore,
            availablePayGuideSteps = availablePayGuideSteps,
            availableWalletGuideSteps = availableWalletGuideSteps,
            availableActivityGuideSteps = availableActivityGuideSteps,
            availableProfileGuideSteps = availableProfileGuideSteps,
            selectedTab = selectedTabState,
            payRoute = payRouteState,
            customerServiceRoute = customerServiceRouteState,
            highlightedDealProductId = highlightedDealProductIdState,
            businessServiceRoute = businessServiceRouteState,
            showNotifications = showNotificationsState,
            payGuideStepName = payGuideStepNameState,
            payGuideVisible = payGuideVisibleState,
            walletGuideStepName = walletGuideStepNameState,
            walletGuideVisible = walletGuideVisibleState,
            activityGuideStepName = activityGuideStepNameState,
            activityGuideVisible = activityGuideVisibleState,
            profileGuideStepName = profileGuideStepNameState,
            profileGuideVisible = profileGuideVisibleState,
            tab = AppTab.PAY,
            source = "bottom_nav",
        )
    }
}
