/*
 * Tab-selection callback for the more-links menu. It forwards every captured dependency and state
 * holder, plus the chosen tab and the fixed string "more_links", to the shared switchTab function,
 * and then hides the menu. The class adapts switchTab's long parameter list to a single-argument
 * (AppTab) -> Unit, so callers need to pass only the tab.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Holds the four lists of available guide steps and the state holders for the selected tab, the
 * routes, notifications, the highlighted deal, and each guide's step name and visibility; all of
 * them are passed through unchanged.
 */
private class SwitchTabFromMoreLinks(
    private val analyticsTracker: AnalyticsTracker,
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val availablePayGuideSteps: List<CustomerPayGuideStep>,
    private val availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    private val availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    private val availableProfileGuideSteps: List<CustomerProfileGuideStep>,
    private val selectedTabState: MutableState<AppTab>,
    private val payRouteState: MutableState<PayRoute>,
    private val customerServiceRouteState: MutableState<CustomerServiceRoute?>,
    private val highlightedDealProductIdState: MutableState<String?>,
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
    private val showMoreLinksState: MutableState<Boolean>,
) : (AppTab) -> Unit {
    override fun invoke(tab: AppTab) {
        // Arguments are positional. Several neighbours share a type: highlightedDealProductIdState
        // and the four step-name states are all MutableState<String?>, and showNotificationsState
        // and the four visibility flags are all MutableState<Boolean>. Reordering them here or in
        // switchTab's signature would still compile but would mix up states.
        switchTab(
            analyticsTracker,
            isBusinessApp,
            uiPreferencesStore,
            availablePayGuideSteps,
            availableWalletGuideSteps,
            availableActivityGuideSteps,
            availableProfileGuideSteps,
            selectedTabState,
            payRouteState,
            customerServiceRouteState,
            highlightedDealProductIdState,
            businessServiceRouteState,
            showNotificationsState,
            payGuideStepNameState,
            payGuideVisibleState,
            walletGuideStepNameState,
            walletGuideVisibleState,
            activityGuideStepNameState,
            activityGuideVisibleState,
            profileGuideStepNameState,
            profileGuideVisibleState,
            tab,
            "more_links",
        )
        // The menu flag is cleared only after switchTab returns, so if switchTab throws, the menu
        // stays visible.
        showMoreLinksState.value = false
    }
}
