/*
 * Handles a tap on a home hot deal by recording the click, then mapping the deal's deep link to an
 * internal route and acting on it. The two local lambdas bind the shell's many state holders once.
 * openTab goes through switchTab, so leaving a tab resets its pay or service route and may start a
 * customer guide. openFlow hands a payment flow to openPayRoute. Routes set right after a switch
 * survive it, because switchTab never resets the route of the tab it selects.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.DashboardHotDeal
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.security.AppSecuritySettings

/**
 * Opens what a tapped hot deal links to: a payment flow, the QR scanner, a tab, or the deals
 * catalogue with the deal's product highlighted. A link that names no destination only shows a
 * notice.
 */
internal fun appShellOpenHotDeal(
    context: Context,
    analyticsTracker: AnalyticsTracker,
    noticeState: MutableState<String?>,
    isFlowAllowed: (PaymentFlow) -> Boolean,
    isBusinessApp: Boolean,
    p2pSingleIdentityStore: P2pOperationIdentityStore,
    payPrefillState: MutableState<PaymentFlowPrefill>,
    appSecuritySettings: AppSecuritySettings,
    onAuthorizeServicePinAction: (String, () -> Unit) -> Unit,
    highlightedDealProductIdState: MutableState<String?>,
    customerServiceRouteState: MutableState<CustomerServiceRoute?>,
    uiPreferencesStore: AppUiPreferencesStore,
    availablePayGuideSteps: List<CustomerPayGuideStep>,
    availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    availableProfileGuideSteps: List<CustomerProfileGuideStep>,
    selectedTabState: MutableState<AppTab>,
    payRouteState: MutableState<PayRoute>,
    businessServiceRouteState: MutableState<BusinessServiceRoute?>,
    showNotificationsState: MutableState<Boolean>,
    payGuideStepNameState: MutableState<String?>,
    payGuideVisibleState: MutableState<Boolean>,
    walletGuideStepNameState: MutableState<String?>,
    walletGuideVisibleState: MutableState<Boolean>,
    activityGuideStepNameState: MutableState<String?>,
    activityGuideVisibleState: MutableState<Boolean>,
    profileGuideStepNameState: MutableState<String?>,
    profileGuideVisibleState: MutableState<Boolean>,
    apiBaseUrl: String,
    userIdentifier: String,
    dashboardState: MutableState<CustomerDashboard?>,
    orgUnitContextState: MutableState<OrgUnitContext?>,
    deal: DashboardHotDeal,
) {
    // The click is recorded before any navigation, so it is logged even when the link turns out to
    // be invalid and only a notice is shown.
    analyticsTracker.track(
        surface = TelemetrySurface.HOME,
        action = TelemetryAction.CLICK,
        target = AppTelemetryTarget.HOT_DEAL_CLICK,
        metadata = mapOf("deal_id" to deal.id),
    )
    // A blank product id counts as none. For example, a productId of "  " becomes null, and with
    // no route it leads to the invalid-link notice.
    val productId = deal.productId?.takeIf { it.isNotBlank() }
    // Passing HOT_DEAL_CLICK as the source makes the tab-switch event name the hot deal as its
    // origin.
    val openTab = { tab: AppTab ->
        switchTab(
            analyticsTracker, isBusinessApp, uiPreferencesStore,
            availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
            selectedTabState, payRouteState, customerServiceRouteState, highlightedDealProductIdState,
            businessServiceRouteState, showNotificationsState,
            payGuideStepNameState, payGuideVisibleState, walletGuideStepNameState, walletGuideVisibleState,
            activityGuideStepNameState, activityGuideVisibleState, profileGuideStepNameState, profileGuideVisibleState,
            tab, AppTelemetryTarget.HOT_DEAL_CLICK,
        )
    }
    // Every flow opened from a deal is attributed to the HOME surface, and the current dashboard
    // goes along with the flow.
    val openFlow = { flow: PaymentFlow ->
        openPayRoute(
            isFlowAllowed, context, analyticsTracker, isBusinessApp, p2pSingleIdentityStore, noticeState,
            payPrefillState, appSecuritySettings, onAuthorizeServicePinAction, highlightedDealProductIdState,
            customerServiceRouteState, uiPreferencesStore,
            availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
            selectedTabState, payRouteState, businessServiceRouteState, showNotificationsState,
            payGuideStepNameState, payGuideVisibleState, walletGuideStepNameState, walletGuideVisibleState,
            activityGuideStepNameState, activityGuideVisibleState, profileGuideStepNameState, profileGuideVisibleState,
            apiBaseUrl, userIdentifier, dashboardState, flow, TelemetrySurface.HOME,
        )
    }
    // A null route falls into the same branch as SERVICES below, so a deal without a usable link
    // can still open the catalogue by its product.
    when (val route = internalDeepLinkRoute(deal.deepLink)) {
        InternalDeepLinkRoute.PAY_SEND_MONEY -> openFlow(PaymentFlow.SEND_MONEY)
        InternalDeepLinkRoute.PAY_BILL -> openFlow(PaymentFlow.PAY_BILL)
        // The tab is switched first and the scanner route set after. Because the target is PAY,
        // switchTab leaves payRoute alone, so SCAN_QR stands.
        InternalDeepLinkRoute.PAY_QR -> {
            openTab(AppTab.PAY)
            setPayRoute(payRouteState, PayRoute.SCAN_QR)
        }
        InternalDeepLinkRoute.ACTIVITY -> openTab(AppTab.ACTIVITY)
        InternalDeepLinkRoute.WALLETS -> openTab(AppTab.WALLET)
        // The notice appears only when both the route and the product are missing. For example, a
        // null route with product "p1" still opens services with p1 highlighted. A SERVICES route
        // without a product opens the services root.
        InternalDeepLinkRoute.SERVICES, null -> if (route == null && productId == null) {
            noticeState.value = context.getString(R.string.home_hot_deals_invalid_link_notice)
        } else {
            openTab(AppTab.SERVICES)
            // A deal for a product opens the deals catalogue on that product.
            if (productId != null) {
                // These values outlast the switch above, since switchTab clears the service routes
                // and highlight only when leaving SERVICES.
                customerServiceRouteState.value = CustomerServiceRoute.DEALS
                highlightedDealProductIdState.value = productId
            }
        }
    }
}
