/*
 * Handles the wallet's view-all link by switching to the Activity tab. It sets no route or
 * selection itself and keeps no state. Every constructor argument is forwarded unchanged to
 * switchTab, along with AppTab.ACTIVITY and the wallet_view_all source string.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Implements () -> Unit, so an instance serves directly as a click callback. It holds only the
 * references it forwards.
 */
internal class WalletViewAllAction(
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
        // No route is set before the call, so switchTab receives payRoute, customerServiceRoute
        // and businessServiceRoute holding whatever values they had before the tap.
        switchTab(analyticsTracker, isBusinessApp, uiPreferencesStore, availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps, selectedTab, payRoute, customerServiceRoute, highlightedDealProductId, businessServiceRoute, showNotifications, payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible, activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible, AppTab.ACTIVITY, "wallet_view_all")
    }
}
