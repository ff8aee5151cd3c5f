/*
 * Handles a payment flow picked on the home screen. Each call checks the flow against the supplied
 * predicate. An allowed flow goes to the shared openPayRoute routine, together with every captured
 * service and state holder and TelemetrySurface.HOME. A refused flow only gets a localized
 * "available later" notice. The services and state holders are captured once at construction, so
 * an instance can be passed anywhere a (PaymentFlow) -> Unit lambda is expected.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.security.AppSecuritySettings

/**
 * Most fields are MutableState holders, not snapshot values. openPayRoute therefore receives the
 * live holders and reads or writes their values at call time, not as they were when this handler
 * was built. The constructor only stores references and does no work.
 */
internal class HomePaymentFlowHandler(
    private val isFlowAllowed: (PaymentFlow) -> Boolean,
    private val context: Context,
    private val analyticsTracker: AnalyticsTracker,
    private val isBusinessApp: Boolean,
    private val p2pSingleIdentityStore: P2pOperationIdentityStore,
    private val noticeState: MutableState<String?>,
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
) : (PaymentFlow) -> Unit {
    // isFlowAllowed is called again on every invocation. If its answer changes, the change takes
    // effect on the next selection without rebuilding the handler.
    override fun invoke(flow: PaymentFlow) {
        // The predicate is checked here and also forwarded to openPayRoute, so the same rule is
        // available inside the routing code.
        if (isFlowAllowed(flow)) {
            // Arguments are positional and must follow openPayRoute's parameter order. Several
            // share a type, such as the MutableState<String?> and MutableState<Boolean> guide
            // holders, so swapping two of them would still compile and silently cross-wire state.
            // This call differs from WalletsPaymentFlowHandler's only in its final
            // TelemetrySurface.HOME argument.
            openPayRoute(
                isFlowAllowed,
                context,
                analyticsTracker,
                isBusinessApp,
                p2pSingleIdentityStore,
                noticeState,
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
                flow,
                TelemetrySurface.HOME,
            )
        } else {
            // A refused flow leaves route, tab and guide state untouched and only sets the notice,
            // replacing any earlier one. The flow's own title resource is resolved first and
            // inserted into payment_flow_available_later.
            noticeState.value = context.getString(R.string.payment_flow_available_later, context.getString(flow.titleRes))
        }
    }
}
