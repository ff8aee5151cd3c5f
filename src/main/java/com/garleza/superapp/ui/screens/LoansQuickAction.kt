/*
 * Handles the home loans quick action. Each invoke logs one analytics click, then calls
 * openCustomerServiceRoute with CustomerServiceRoute.LOANS, a fixed string and a fixed true. All
 * other arguments are the state holders and callbacks captured at construction. Because they are
 * MutableState references, the route, tab, guide and notice changes made by
 * openCustomerServiceRoute land in the shell's shared state.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.security.AppSecuritySettings

/**
 * Function object for the home "loans" quick action. It forwards the shell's state holders and
 * callbacks to openCustomerServiceRoute with the LOANS route fixed.
 */
internal class LoansQuickAction(
    private val analyticsTracker: AnalyticsTracker,
    private val appSecuritySettings: AppSecuritySettings,
    private val context: Context,
    private val onAuthorizeServicePinAction: (String, () -> Unit) -> Unit,
    private val highlightedDealProductIdState: MutableState<String?>,
    private val customerServiceRouteState: MutableState<CustomerServiceRoute?>,
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val availablePayGuideSteps: List<CustomerPayGuideStep>,
    private val availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    private val availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    private val availableProfileGuideSteps: List<CustomerProfileGuideStep>,
    private val selectedTabState: MutableState<AppTab>,
    private val payRouteState: MutableState<PayRoute>,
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
    private val noticeState: MutableState<String?>,
) : () -> Unit {
    // The argument order below follows openCustomerServiceRoute, not the constructor. For example,
    // appSecuritySettings comes first and analyticsTracker sixth, so adding a field means placing
    // it by the callee's signature.
    override fun invoke() {
        // The analytics label "quick_action_loans" is recorded before the route is opened. It is
        // not the same string as "home_quick_action_loans", which is passed to
        // openCustomerServiceRoute.
        analyticsTracker.track(TelemetrySurface.HOME, TelemetryAction.CLICK, "quick_action_loans")
        // The trailing true takes its meaning from the matching parameter of
        // openCustomerServiceRoute. Arguments are positional and many share a type, so a
        // reordered pair would still compile.
        openCustomerServiceRoute(
            appSecuritySettings,
            context,
            onAuthorizeServicePinAction,
            highlightedDealProductIdState,
            customerServiceRouteState,
            analyticsTracker,
            isBusinessApp,
            uiPreferencesStore,
            availablePayGuideSteps,
            availableWalletGuideSteps,
            availableActivityGuideSteps,
            availableProfileGuideSteps,
            selectedTabState,
            payRouteState,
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
            noticeState,
            CustomerServiceRoute.LOANS,
            "home_quick_action_loans",
            true,
        )
    }
}
