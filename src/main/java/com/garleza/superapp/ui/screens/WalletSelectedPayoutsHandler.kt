/*
 * Reacts to a wallet being picked for business unit payouts. It stores the id in shared state,
 * then calls switchTab with every navigation and guide state holder, AppTab.WALLET and the
 * "business_unit_payouts" label. Holding all of these states lets the class act as a plain
 * (String) -> Unit callback. The order of the constructor arguments has to stay aligned with
 * switchTab's parameters.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Its constructor takes the wallet selection state followed by switchTab's full parameter list,
 * kept in the same order.
 */
internal class WalletSelectedPayoutsHandler(
    private val selectedWalletIdState: MutableState<String?>,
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
) : (String) -> Unit {
    override fun invoke(walletId: String) {
        // The selection is stored first, so the wallet id is already set when the tab switch takes
        // place.
        selectedWalletIdState.value = walletId
        // Apart from the fixed "business_unit_payouts" label in the final argument, this call
        // passes exactly what the cash-out handler passes.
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
            AppTab.WALLET,
            "business_unit_payouts",
        )
    }
}
