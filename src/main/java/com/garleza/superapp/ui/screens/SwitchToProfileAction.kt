/*
 * Callable that forwards every held dependency and state to switchTab, with AppTab.PROFILE as the
 * target and home_header_profile as the reason string. It has no logic of its own. Whatever is
 * done with the tab, routes, notifications and guide states happens in switchTab.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * The four guide step lists, and the four pairs of step name and visibility states, line up one to
 * one with the pay, wallet, activity and profile guides.
 */
internal class SwitchToProfileAction(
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
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional, so their order must match switchTab's parameter list
        // exactly. Neighbouring guide pairs share the types MutableState<String?> and
        // MutableState<Boolean>, so swapping two of them would still compile but would wire the
        // wrong guide's state.
        switchTab(analyticsTracker, isBusinessApp, uiPreferencesStore, availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps, selectedTabState, payRouteState, customerServiceRouteState, highlightedDealProductIdState, businessServiceRouteState, showNotificationsState, payGuideStepNameState, payGuideVisibleState, walletGuideStepNameState, walletGuideVisibleState, activityGuideStepNameState, activityGuideVisibleState, profileGuideStepNameState, profileGuideVisibleState, AppTab.PROFILE, "home_header_profile")
    }
}
