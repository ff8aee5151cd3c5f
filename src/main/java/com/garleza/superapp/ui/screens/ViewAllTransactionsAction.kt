/*
 * Handles the home screen's view-all-transactions tap by calling switchTab with AppTab.ACTIVITY
 * and the label "home_view_all_transactions". The class only holds the values that switchTab
 * needs, so a caller can pass it as a plain no-argument callback.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Every constructor value is forwarded unchanged to switchTab. The parameter list mirrors
 * switchTab's arguments and has to change whenever switchTab's arguments change.
 */
internal class ViewAllTransactionsAction(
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
        // The arguments are positional, and many share a type such as MutableState<String?> or
        // MutableState<Boolean>. Swapping two of them would still compile but would wire the wrong
        // state, so the order must match switchTab exactly.
        switchTab(analyticsTracker, isBusinessApp, uiPreferencesStore, availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps, selectedTabState, payRouteState, customerServiceRouteState, highlightedDealProductIdState, businessServiceRouteState, showNotificationsState, payGuideStepNameState, payGuideVisibleState, walletGuideStepNameState, walletGuideVisibleState, activityGuideStepNameState, activityGuideVisibleState, profileGuideStepNameState, profileGuideVisibleState, AppTab.ACTIVITY, "home_view_all_transactions")
    }
}
