/*
 * Handles a tap on a dashboard hot deal by forwarding the tapped DashboardHotDeal to
 * appShellOpenHotDeal. The class stores 32 dependencies: Context, analytics, security and PIN
 * authorization, payment prefill, the P2P identity store, routing and guide state holders, and
 * dashboard and org-unit state. invoke passes them in that same order and appends the deal as the
 * 33rd argument. This class makes no decisions of its own; any checks on the deal happen in
 * appShellOpenHotDeal.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.DashboardHotDeal
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.security.AppSecuritySettings

/**
 * Implements (DashboardHotDeal) -> Unit so it can serve directly as the hot-deal click callback.
 * apiBaseUrl and userIdentifier are plain Strings fixed at construction, so later changes
 * elsewhere do not reach an existing instance. The MutableState fields are different:
 * appShellOpenHotDeal sees their current values on each click.
 */
internal class HotDealClick(
    private val context: Context,
    private val analyticsTracker: AnalyticsTracker,
    private val noticeState: MutableState<String?>,
    private val isFlowAllowed: (PaymentFlow) -> Boolean,
    private val isBusinessApp: Boolean,
    private val p2pSingleIdentityStore: P2pOperationIdentityStore,
    private val payPrefillState: MutableState<PaymentFlowPrefill>,
    private val appSecuritySettings: AppSecuritySettings,
    private val onAuthorizeServicePinAction: (String, () -> Unit) -> Unit,
    private val highlightedDealProductIdState: MutableState<String?>,
    private val customerServiceRouteState: MutableState<CustomerServiceRoute?>,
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
    private val apiBaseUrl: String,
    private val userIdentifier: String,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val orgUnitContextState: MutableState<OrgUnitContext?>,
) : (DashboardHotDeal) -> Unit {
    // Unlike the quick actions, this logs no analytics here. analyticsTracker is only handed on,
    // and isFlowAllowed and onAuthorizeServicePinAction are passed along without being called.
    override fun invoke(deal: DashboardHotDeal) {
        // Arguments are positional, and many neighbours share a type, such as the paired
        // MutableState<String?> and MutableState<Boolean> guide fields. The order must therefore
        // match appShellOpenHotDeal's parameter list, because a swapped pair would still compile.
        appShellOpenHotDeal(
            context,
            analyticsTracker,
            noticeState,
            isFlowAllowed,
            isBusinessApp,
            p2pSingleIdentityStore,
            payPrefillState,
            appSecuritySettings,
            onAuthorizeServicePinAction,
            highlightedDealProductIdState,
            customerServiceRouteState,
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
            apiBaseUrl,
            userIdentifier,
            dashboardState,
            orgUnitContextState,
            deal,
        )
    }
}
