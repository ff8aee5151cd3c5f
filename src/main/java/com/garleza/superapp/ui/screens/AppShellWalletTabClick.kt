/*
 * Packages the wallet tab's bottom-navigation click as a function object, letting the shell pass
 * it directly as an onClick handler. On each invocation it forwards every stored dependency and
 * state holder unchanged to switchTab, naming AppTab.WALLET as the target and "bottom_nav" as the
 * source. The MutableState holders are owned by the caller, so they must be the same instances the
 * screen observes for switchTab's updates to reach the UI.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Only references are stored: the state holders give live values at click time, while the lists
 * and flags stay as they were when this instance was created and need a new instance to change.
 */
internal class AppShellWalletTabClick(
    private val analyticsTracker: AnalyticsTracker,
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val availablePayGuideSteps: List<CustomerPayGuideStep>,
    private val availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    private val availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    private val availableProfileGuideSteps: List<CustomerProfileGuideStep>,
    private val selectedTab: MutableState<AppTab>,
    private val payRoute: MutableState<PayRoute>,
    private val customerServiceRoute: MutableState<CustomerServiceRoute?>,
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
            // Named arguments guard against swapping the many same-typed MutableState parameters;
            // the list must still match switchTab's signature.
            switchTab(
                analyticsTracker = analyticsTracker,
                isBusinessApp = isBusinessApp,
                uiPreferencesStore = uiPreferencesStore,
                availablePayGuideSteps = availablePayGuideSteps,
                availableWalletGuideSteps = availableWalletGuideSteps,
                availableActivityGuideSteps = availableActivityGuideSteps,
                availableProfileGuideSteps = availableProfileGuideSteps,
                selectedTab = selectedTab,
                payRoute = payRoute,
                customerServiceRoute = customerServiceRoute,
                highlightedDealProductId = highlightedDealProductId,
                businessServiceRoute = businessServiceRoute,
                showNotifications = showNotifications,
                payGuideStepName = payGuideStepName,
                payGuideVisible = payGuideVisible,
                walletGuideStepName = walletGuideStepName,
                walletGuideVisible = walletGuideVisible,
                activityGuideStepName = activityGuideStepName,
                activityGuideVisible = activityGuideVisible,
                profileGuideStepName = profileGuideStepName,
                profileGuideVisible = profileGuideVisible,
                tab = AppTab.WALLET,
                source = "bottom_nav",
            )
    }
}
