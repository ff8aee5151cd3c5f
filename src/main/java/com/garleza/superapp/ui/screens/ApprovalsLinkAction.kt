/*
 * Callback for an approvals link that picks a route by app mode and role. In the business app it
 * either refuses with a notice, when the role lacks secure inbox access, or writes APPROVALS into
 * the business service route. In the customer app it writes APPROVALS into the customer service
 * route. Both navigating paths then call switchTab with the SERVICES tab and the source tag
 * "wallet_approvals_link", passing through every caller-owned state holder.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * isBusinessApp and canOpenBusinessSecureInbox are plain Booleans fixed at construction, so a
 * change of role or app mode after the instance is built is not seen until a new instance replaces
 * it.
 */
internal class ApprovalsLinkAction(
    // ── State read inside callback ────────────────────────────────────────────
    private val isBusinessApp: Boolean,
    private val canOpenBusinessSecureInbox: Boolean,
    private val notice: MutableState<String?>,
    // ── Passed-through deps ───────────────────────────────────────────────────
    private val businessServiceRoute: MutableState<BusinessServiceRoute?>,
    private val analyticsTracker: AnalyticsTracker,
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
        // Three outcomes: business app without inbox access, business app with access, or customer
        // app. The app-mode check comes first, so the role flag is consulted only in the business
        // app.
        if (isBusinessApp) {
            if (!canOpenBusinessSecureInbox) {
                // The refusal path only sets the notice: no route is written and switchTab is
                // never called, so the current tab stays as it was.
                notice.value = "This organization role cannot access the approvals inbox."
            } else {
                // Written before switchTab so the shared businessServiceRoute holder it receives
                // already points at APPROVALS; the customer route is left untouched on this path.
                businessServiceRoute.value = BusinessServiceRoute.APPROVALS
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
                    source = "wallet_approvals_link",
                )
            }
        } else {
            // In the customer app canOpenBusinessSecureInbox is ignored, so a false value still
            // navigates here; the business route is not touched.
            customerServiceRoute.value = CustomerServiceRoute.APPROVALS
            // Same arguments as the business-path call; only the route written just above differs
            // between the two branches. Neither navigating branch clears notice, so an earlier
            // refusal message stays until something else resets it.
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
                source = "wallet_approvals_link",
            )
        }
    }
}
