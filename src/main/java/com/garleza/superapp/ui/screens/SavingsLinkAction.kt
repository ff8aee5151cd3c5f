/*
 * Handles the wallet's savings link by pointing the customer services route at savings and then
 * switching to the Services tab. It keeps no state. The constructor carries the route, preference
 * store, guide step lists and UI state holders only so invoke can forward them to switchTab,
 * tagged with the wallet_savings_link source.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Implements () -> Unit, so an instance serves directly as a no-argument click callback. The
 * customerServiceRoute holder given here is the same one forwarded to switchTab, so both calls in
 * invoke act on one state.
 */
internal class SavingsLinkAction(
    private val customerServiceRoute: MutableState<CustomerServiceRoute?>,
    private val analyticsTracker: AnalyticsTracker,
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val availablePayGuideSteps: List<CustomerPayGuideStep>,
    private val availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    private val availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    private val availableProfileGuideSteps: List<CustomerProfileGuideStep>,
    private val selectedTab: MutableState<AppTab>,
    private val payRoute: MutableState<PayRoute>,
    private val highlightedDealProductId: MutableState<String?>,
    private val businessServiceRoute: MutableState<BusinessServiceRoute?>,
    private val showNotifications: MutableState<Boolean>,
    private val payGuideStepName: MutableState<String?>,
    private val payGuideVisible: MutableState<Boolean>,
    private val walletGuideStepName: MutableState<String?>,
    private val walletGuideVisible: MutableState<Boolean>,
    private val activityGuideStepName: MutableState<String?>,
    private val activityGuideVisible: MutableState<Boolean>,
    private val profileGuideStepName: MutableState<String?>,
    private val profileGuideVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The route is set before the tab switch, so when switchTab runs, the shared
        // customerServiceRoute holder already names SAVINGS.
        setCustomerServiceRoute(customerServiceRoute, CustomerServiceRoute.SAVINGS)
        // SERVICES is the target tab, and wallet_savings_link is the source string passed along
        // with it. All other arguments are the constructor values, unchanged.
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
            AppTab.SERVICES,
            "wallet_savings_link",
        )
    }
}
