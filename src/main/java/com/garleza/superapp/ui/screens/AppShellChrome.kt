package com.garleza.superapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.preferences.AppUiPreferencesStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The bottom-bar icon of a tab; the label beside it names the tab. */
@Composable
internal fun CoreTabIcon(tab: AppTab) {
    val icon = when (tab) {
        AppTab.HOME -> Icons.Filled.Home
        AppTab.PAY -> Icons.Filled.Payments
        AppTab.WALLET -> Icons.Filled.AccountBalanceWallet
        AppTab.ACTIVITY -> Icons.AutoMirrored.Filled.ReceiptLong
        AppTab.PROFILE -> Icons.Filled.Person
        AppTab.SERVICES -> Icons.Filled.Apps
    }
    Icon(imageVector = icon, contentDescription = null)
}

/** The label resource of a tab in this app variant. */
internal fun resolveLabel(isBusinessApp: Boolean, tab: AppTab): Int =
    if (isBusinessApp) tab.businessLabelRes else tab.labelRes

/** The telemetry surface that stands for a tab. */
internal fun appTabSurface(tab: AppTab): TelemetrySurface = when (tab) {
    AppTab.HOME -> TelemetrySurface.HOME
    AppTab.PAY -> TelemetrySurface.PAY
    AppTab.WALLET -> TelemetrySurface.WALLETS
    AppTab.ACTIVITY -> TelemetrySurface.ACTIVITY
    AppTab.PROFILE -> TelemetrySurface.PROFILE
    AppTab.SERVICES -> TelemetrySurface.SERVICES
}

/**
 * Selects [tab]. The pay route and the service routes of the tabs being left go back to their
 * roots; a route the caller set for [tab] itself just before the switch is kept. The notifications
 * view closes, and a customer tab whose guide was never completed starts it.
 */
internal fun switchTab(
    analyticsTracker: AnalyticsTracker,
    isBusinessApp: Boolean,
    uiPreferencesStore: AppUiPreferencesStore,
    availablePayGuideSteps: List<CustomerPayGuideStep>,
    availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    availableProfileGuideSteps: List<CustomerProfileGuideStep>,
    selectedTab: MutableState<AppTab>,
    payRoute: MutableState<PayRoute>,
    customerServiceRoute: MutableState<CustomerServiceRoute?>,
    highlightedDealProductId: MutableState<String?>,
    businessServiceRoute: MutableState<BusinessServiceRoute?>,
    showNotifications: MutableState<Boolean>,
    payGuideStepName: MutableState<String?>,
    payGuideVisible: MutableState<Boolean>,
    walletGuideStepName: MutableState<String?>,
    walletGuideVisible: MutableState<Boolean>,
    activityGuideStepName: MutableState<String?>,
    activityGuideVisible: MutableState<Boolean>,
    profileGuideStepName: MutableState<String?>,
    profileGuideVisible: MutableState<Boolean>,
    tab: AppTab,
    source: String,
) {
    analyticsTracker.track(
        surface = appTabSurface(tab),
        action = TelemetryAction.CLICK,
        target = AppTelemetryTarget.TAB_SWITCH,
        metadata = mapOf(
            AppTelemetryMetadata.SOURCE to source,
            AppTelemetryMetadata.FROM_SURFACE to appTabSurface(selectedTab.value).wireName,
        ),
    )
    selectedTab.value = tab
    if (tab != AppTab.PAY) payRoute.value = PayRoute.MENU
    if (tab != AppTab.SERVICES) {
        customerServiceRoute.value = null
        highlightedDealProductId.value = null
        businessServiceRoute.value = null
    }
    showNotifications.value = false
    if (isBusinessApp || uiPreferencesStore.readCustomerTabGuideCompleted(tab.name)) return
    when (tab) {
        AppTab.PAY -> startGuide(availablePayGuideSteps.map { it.name }, payGuideStepName, payGuideVisible)
        AppTab.WALLET -> startGuide(availableWalletGuideSteps.map { it.name }, walletGuideStepName, walletGuideVisible)
        AppTab.ACTIVITY -> startGuide(availableActivityGuideSteps.map { it.name }, activityGuideStepName, activityGuideVisible)
        AppTab.PROFILE -> startGuide(availableProfileGuideSteps.map { it.name }, profileGuideStepName, profileGuideVisible)
        else -> Unit
    }
}

/** Shows a guide from its first step; a guide with no steps stays hidden. */
internal fun startGuide(steps: List<String>, stepName: MutableState<String?>, visible: MutableState<Boolean>) {
    val first = steps.firstOrNull() ?: return
    stepName.value = first
    visible.value = true
}

internal fun setPayRoute(state: MutableState<PayRoute>, route: PayRoute) {
    state.value = route
}

internal fun setPayPrefill(state: MutableState<PaymentFlowPrefill>, prefill: PaymentFlowPrefill) {
    state.value = prefill
}

internal fun setCustomerServiceRoute(state: MutableState<CustomerServiceRoute?>, route: CustomerServiceRoute?) {
    state.value = route
}

internal fun setBusinessServiceRoute(state: MutableState<BusinessServiceRoute?>, route: BusinessServiceRoute?) {
    state.value = route
}

internal fun setHighlightedDealProductId(state: MutableState<String?>, productId: String?) {
    state.value = productId
}

internal fun setShowNotifications(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}

/**
 * The top bar's back arrow: inside a pay flow it returns to the pay menu, inside a service it
 * returns to the services list. At a tab's root there is no arrow.
 */
@Composable
internal fun AppShellTopAppBarNavigation(
    payRoute: MutableState<PayRoute>,
    selectedTab: MutableState<AppTab>,
    customerServiceRoute: MutableState<CustomerServiceRoute?>,
    businessServiceRoute: MutableState<BusinessServiceRoute?>,
    highlightedDealProductId: MutableState<String?>,
) {
    val onBack: (() -> Unit)? = when {
        selectedTab.value == AppTab.PAY && payRoute.value != PayRoute.MENU -> PayRouteReset(payRoute)
        selectedTab.value == AppTab.SERVICES &&
            (customerServiceRoute.value != null || businessServiceRoute.value != null) ->
            ClearServiceRoutesAction(customerServiceRoute, highlightedDealProductId, businessServiceRoute)
        else -> null
    }
    if (onBack != null) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
        }
    }
}

/**
 * The top bar's actions: the guide button on the customer tabs that have a guide, the balance
 * toggle and new-wallet button on the wallets tab, and a refresh. The immersive home has its own
 * header refresh, so the bar shows none there.
 */
@Composable
internal fun AppShellTopAppBarActions(
    isBusinessApp: Boolean,
    openCurrentCustomerGuide: () -> Unit,
    selectedTab: MutableState<AppTab>,
    activeWalletActionState: MutableState<WalletActionSheet?>,
    context: android.content.Context,
    useImmersiveChrome: Boolean,
    dashboardState: MutableState<CustomerDashboard?>,
    isBalanceVisibleState: MutableState<Boolean>,
    analyticsTracker: AnalyticsTracker,
    scope: CoroutineScope,
    loadDashboard: suspend (TelemetrySurface, String, String?) -> Unit,
) {
    val tab = selectedTab.value
    if (!isBusinessApp && tab in listOf(AppTab.PAY, AppTab.WALLET, AppTab.ACTIVITY, AppTab.PROFILE)) {
        IconButton(onClick = openCurrentCustomerGuide) {
            Icon(Icons.AutoMirrored.Filled.HelpOutline, contentDescription = stringResource(R.string.customer_guide_open_cd))
        }
    }
    if (tab == AppTab.WALLET) {
        IconButton(onClick = BalanceVisibilityToggle(AppUiPreferencesStore(context), isBalanceVisibleState)) {
            Icon(
                if (isBalanceVisibleState.value) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                contentDescription = stringResource(R.string.balance_visibility_cd),
            )
        }
        // A new wallet is offered once the dashboard, which lists the existing ones, has loaded.
        IconButton(onClick = CreateWalletAction(activeWalletActionState), enabled = dashboardState.value != null) {
            Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.wallet_action_create))
        }
    }
    if (!useImmersiveChrome) {
        IconButton(
            onClick = {
                val surface = appTabSurface(tab)
                analyticsTracker.track(surface = surface, action = TelemetryAction.CLICK, target = AppTelemetryTarget.REFRESH)
                scope.launch { loadDashboard(surface, AppTelemetryTarget.REFRESH, null) }
            },
        ) {
            Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.action_refresh))
        }
    }
}
