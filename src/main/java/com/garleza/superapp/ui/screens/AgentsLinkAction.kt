/*
 * Callback that routes the user to the agents page under the services tab. Invoking it writes
 * AGENTS into the business service route, then forwards every state holder and guide step list it
 * holds to switchTab with the SERVICES tab and the source tag "wallet_float_link". All
 * MutableState fields belong to the caller, so the write here and any inside switchTab change the
 * screen's shared UI state; the class keeps no state of its own.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Implements a no-argument function type, so one instance can be handed directly to any UI element
 * that expects a () -> Unit click callback.
 */
internal class AgentsLinkAction(
    // ── Navigation / UI state ─────────────────────────────────────────────────
    private val businessServiceRoute: MutableState<BusinessServiceRoute?>,
    private val analyticsTracker: AnalyticsTracker,
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    // ── Guide step lists ──────────────────────────────────────────────────────
    private val availablePayGuideSteps: List<CustomerPayGuideStep>,
    private val availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    private val availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    private val availableProfileGuideSteps: List<CustomerProfileGuideStep>,
    // ── Passed through to switchTab ───────────────────────────────────────────
    private val selectedTab: MutableState<AppTab>,
    private val payRoute: MutableState<PayRoute>,
    private val customerServiceRoute: MutableState<CustomerServiceRoute?>,
    private val highlightedDealProductId: MutableState<String?>,
    private val showNotifications: MutableState<Boolean>,
    // ── Guide-step state ──────────────────────────────────────────────────────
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
        // Set before switchTab runs, because switchTab receives this same businessServiceRoute
        // holder and so sees AGENTS already in place. The route is written on every call, whatever
        // isBusinessApp is, with no role check.
        businessServiceRoute.value = BusinessServiceRoute.AGENTS
        // Most arguments pass straight through; only tab and source are chosen here, giving
        // SERVICES and "wallet_float_link" on every call.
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
            tab = AppTab.SERVICES,
            source = "wallet_float_link",
        )
    }
}
