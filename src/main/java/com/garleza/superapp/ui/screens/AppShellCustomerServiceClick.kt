/*
 * Reacts to a tap on a customer service route from the services menu. Each tap is first logged as
 * a services click, with the route's lowercased enum name in the target, and then passed to
 * openCustomerServiceRoute together with every piece of shell state the class was built with. The
 * class holds no state of its own; the MutableState fields are shared with the app shell, so
 * whatever openCustomerServiceRoute writes to them is what the shell reads next.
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
 * The constructor bundles the settings, context, PIN authorization callback, guide step lists and
 * the shell's MutableState holders, so that one object can be passed where a
 * (CustomerServiceRoute) -> Unit callback is expected.
 */
internal class AppShellCustomerServiceClick(
    private val analyticsTracker: AnalyticsTracker,
    private val appSecuritySettings: AppSecuritySettings,
    private val context: Context,
    private val onAuthorizeServicePinAction: (String, () -> Unit) -> Unit,
    private val highlightedDealProductId: MutableState<String?>,
    private val customerServiceRoute: MutableState<CustomerServiceRoute?>,
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val availablePayGuideSteps: List<CustomerPayGuideStep>,
    private val availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    private val availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    private val availableProfileGuideSteps: List<CustomerProfileGuideStep>,
    private val selectedTab: MutableState<AppTab>,
    private val payRoute: MutableState<PayRoute>,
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
    private val notice: MutableState<String?>,
) : (CustomerServiceRoute) -> Unit {
    override fun invoke(route: CustomerServiceRoute) {
        // Logging comes before the open call, so a click is recorded whatever
        // openCustomerServiceRoute then decides.
        analyticsTracker.track(
            surface = TelemetrySurface.SERVICES,
            action = TelemetryAction.CLICK,
            target = "service_route_${route.name.lowercase()}",
        )
        // The source label services_menu and canPop = true are fixed here. The other arguments are
        // the constructor's values passed through unchanged, with the State-suffixed parameter
        // names matching the fields one to one.
        openCustomerServiceRoute(
            route = route,
            source = "services_menu",
            appSecuritySettings = appSecuritySettings,
            context = context,
            analyticsTracker = analyticsTracker,
            onAuthorizeServicePinAction = onAuthorizeServicePinAction,
            highlightedDealProductIdState = highlightedDealProductId,
            customerServiceRouteState = customerServiceRoute,
            isBusinessApp = isBusinessApp,
            uiPreferencesStore = uiPreferencesStore,
            availablePayGuideSteps = availablePayGuideSteps,
            availableWalletGuideSteps = availableWalletGuideSteps,
            availableActivityGuideSteps = availableActivityGuideSteps,
            availableProfileGuideSteps = availableProfileGuideSteps,
            selectedTabState = selectedTab,
            payRouteState = payRoute,
            businessServiceRouteState = businessServiceRoute,
            showNotificationsState = showNotifications,
            payGuideStepNameState = payGuideStepName,
            payGuideVisibleState = payGuideVisible,
            walletGuideStepNameState = walletGuideStepName,
            walletGuideVisibleState = walletGuideVisible,
            activityGuideStepNameState = activityGuideStepName,
            activityGuideVisibleState = activityGuideVisible,
            profileGuideStepNameState = profileGuideStepName,
            profileGuideVisibleState = profileGuideVisible,
            noticeState = notice,
            canPop = true,
        )
    }
}
