/*
 * Turns the home entry of the bottom navigation into a plain click callback. It holds the
 * analytics tracker, the UI preferences store, the four lists of available guide steps and all of
 * the shell's MutableState holders. On each call it forwards them to switchTab with the tab fixed
 * to AppTab.HOME and the source tagged "bottom_nav". The holders are shared with the rest of the
 * shell, so anything switchTab writes through them is seen by every composable that reads the same
 * state.
 */
package com.garleza.superapp.ui.screens

/**
 * Implementing Function0<Unit> lets an instance be passed wherever a () -> Unit click handler is
 * expected. The holders must be the same objects the shell renders from, because a separate
 * MutableState would take writes that nothing on screen reads.
 */
internal class AppShellHomeTabClick(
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
    // Takes no arguments and keeps no state of its own, so repeated clicks repeat the identical
    // switchTab call.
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
            tab = AppTab.HOME,
            source = "bottom_nav",
        )
    }
}
