/*
 * Turns a tap on the home services quick action into a tab switch to SERVICES. The class stores
 * the shell's state holders and guide step lists at construction. On each invoke it logs one
 * analytics click and then passes all of them to switchTab. Because it keeps references to
 * MutableState objects rather than their values, switchTab reads and writes the shell's live state
 * at click time, and Compose readers of those holders recompose.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Implements () -> Unit, so an instance can be passed wherever a no-argument click callback is
 * expected. Unlike LoansQuickAction, it holds no Context, security settings or notice state,
 * because switchTab takes none of them.
 */
internal class AppShellServicesQuickAction(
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
    /**
     * Does the same thing on every call. There is no debounce, so each tap logs a click and
     * switches again.
     */
    override fun invoke() {
        // The click is recorded before the tab switch starts. Its label "quick_action_services" is
        // a separate value from the "home_quick_action" string passed to switchTab below, so
        // changing one does not change the other.
        analyticsTracker.track(TelemetrySurface.HOME, TelemetryAction.CLICK, "quick_action_services")
        // Arguments are positional and several share a type (MutableState<String?>,
        // MutableState<Boolean>). Swapping two of them would still compile, so keep this order
        // matched to switchTab's parameters.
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
            AppTab.SERVICES,
            "home_quick_action",
        )
    }
}
