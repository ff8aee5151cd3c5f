/*
 * Handles picking a wallet from a business services list. It stores the chosen wallet id, works
 * out a source label from the business service route currently open, and then calls switchTab to
 * move to the wallet tab with that label. All the MutableState fields are shared with the app
 * shell and are passed to switchTab unchanged, so the tab switch acts on the same state the shell
 * renders.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Built with its state holders and usable wherever a (String) -> Unit wallet callback is expected.
 */
internal class AppShellWalletSelected(
    private val selectedWalletId: MutableState<String?>,
    private val businessServiceRoute: MutableState<BusinessServiceRoute?>,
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
    private val showNotifications: MutableState<Boolean>,
    private val payGuideStepName: MutableState<String?>,
    private val payGuideVisible: MutableState<Boolean>,
    private val walletGuideStepName: MutableState<String?>,
    private val walletGuideVisible: MutableState<Boolean>,
    private val activityGuideStepName: MutableState<String?>,
    private val activityGuideVisible: MutableState<Boolean>,
    private val profileGuideStepName: MutableState<String?>,
    private val profileGuideVisible: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(walletId: String) {
        // The id is stored first, so it is already set when switchTab runs.
        selectedWalletId.value = walletId
        // The label is read from the route as it stands before switchTab, which receives the same
        // businessServiceRoute state. For example, a pick made while MERCHANTS is open gives
        // business_services_merchants. A null route, or any route other than MERCHANTS, AGENTS or
        // BILLERS, gives plain business_services.
        val sourceScreen =
            when (businessServiceRoute.value) {
                BusinessServiceRoute.MERCHANTS -> "business_services_merchants"
                BusinessServiceRoute.AGENTS -> "business_services_agents"
                BusinessServiceRoute.BILLERS -> "business_services_billers"
                else -> "business_services"
            }
        // Every tab switch from here targets AppTab.WALLET; only the source label varies.
        switchTab(
            tab = AppTab.WALLET,
            source = sourceScreen,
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
        )
    }
}
