/*
 * Callback that opens the contributions page under the services tab. Invoking it writes
 * CONTRIBUTIONS into the customer service route and then calls switchTab with the SERVICES tab and
 * the source tag "wallet_contributions_link", forwarding every caller-owned state holder and guide
 * step list unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Unlike the approvals link, this class takes no notice holder or role flag, so it has no refusal
 * path: every invocation navigates.
 */
internal class ContributionsLinkAction(
    // ── Navigation / UI state ─────────────────────────────────────────────────
    private val customerServiceRoute: MutableState<CustomerServiceRoute?>,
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
    private val highlightedDealProductId: MutableState<String?>,
    private val businessServiceRoute: MutableState<BusinessServiceRoute?>,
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
    /**
     * Takes no arguments and returns nothing; all effects are writes to the shared MutableState
     * holders, made here and by switchTab.
     */
    override fun invoke() {
        // Set regardless of isBusinessApp; in the business app the customer route still changes,
        // while businessServiceRoute is only passed through to switchTab and not written here.
        customerServiceRoute.value = CustomerServiceRoute.CONTRIBUTIONS
        // switchTab receives the same customerServiceRoute holder, which is why the route is
        // written first; tab and source are the only values this class decides.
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
            source = "wallet_contributions_link",
        )
    }
}
