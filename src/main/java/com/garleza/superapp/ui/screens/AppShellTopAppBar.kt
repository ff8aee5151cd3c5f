/*
 * Builds the shell's Material 3 top app bar from fixed chrome colors plus state holders owned by
 * the caller. The title slot builds a TopBarTitleContent and calls it at once. The navigation slot
 * passes the tab and route holders to AppShellTopAppBarNavigation. The actions slot gives
 * AppShellTopAppBarActions the wallet sheet, dashboard and balance-visibility holders together
 * with the coroutine scope, tracker and loadDashboard. Every slot receives the same MutableState
 * objects, so a change made through one slot shows up in the others on recomposition.
 * useSubtleChrome both clears the bar background and reaches the actions as useImmersiveChrome.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import com.garleza.superapp.customer.CustomerDashboard

/**
 * The opt-in covers the TopAppBar and TopAppBarDefaults calls below, which Material 3 marks as
 * experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class AppShellTopAppBar(
    private val useSubtleChrome: Boolean,
    private val chromeColor: androidx.compose.ui.graphics.Color,
    private val chromeIconColor: androidx.compose.ui.graphics.Color,
    private val chromeTitleColor: androidx.compose.ui.graphics.Color,
    private val isBusinessApp: Boolean,
    private val selectedTabState: androidx.compose.runtime.MutableState<AppTab>,
    private val payRouteState: androidx.compose.runtime.MutableState<PayRoute>,
    private val businessServiceRouteState: androidx.compose.runtime.MutableState<BusinessServiceRoute?>,
    private val customerServiceRouteState: androidx.compose.runtime.MutableState<CustomerServiceRoute?>,
    private val highlightedDealProductIdState: androidx.compose.runtime.MutableState<String?>,
    private val openCurrentCustomerGuide: () -> Unit,
    private val activeWalletActionState: androidx.compose.runtime.MutableState<WalletActionSheet?>,
    private val context: android.content.Context,
    private val dashboardState: androidx.compose.runtime.MutableState<CustomerDashboard?>,
    private val isBalanceVisibleState: androidx.compose.runtime.MutableState<Boolean>,
    private val analyticsTracker: com.garleza.superapp.analytics.AnalyticsTracker,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val loadDashboard: suspend (com.garleza.superapp.analytics.TelemetrySurface, String, String?) -> Unit,
) {
    /**
     * Composable, so it must be called from composition. The slot lambdas read the holders' values
     * there, and that is what makes the bar recompose when they change.
     */
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        // Navigation and action icons share chromeIconColor, so one color setting changes both.
        val topAppBarColors = TopAppBarDefaults.topAppBarColors(
            containerColor = if (useSubtleChrome) {
                // With subtle chrome the container draws nothing, so whatever lies beneath the bar
                // shows through.
                androidx.compose.ui.graphics.Color.Transparent
            } else {
                // Otherwise the bar gets a solid chromeColor background.
                chromeColor
            },
            navigationIconContentColor = chromeIconColor,
            titleContentColor = chromeTitleColor,
            actionIconContentColor = chromeIconColor,
        )
        // The title reads the state holders and only displays them. Navigation and actions write
        // routes, tabs and sheets back through the same holders.
        TopAppBar(
            title = {
                TopBarTitleContent(
                    isBusinessApp = isBusinessApp,
                    selectedTabState = selectedTabState,
                    payRouteState = payRouteState,
                    businessServiceRouteState = businessServiceRouteState,
                    customerServiceRouteState = customerServiceRouteState,
                )()
            },
            navigationIcon = {
                AppShellTopAppBarNavigation(
                    payRoute = payRouteState,
                    selectedTab = selectedTabState,
                    customerServiceRoute = customerServiceRouteState,
                    businessServiceRoute = businessServiceRouteState,
                    highlightedDealProductId = highlightedDealProductIdState,
                )
            },
            actions = {
                AppShellTopAppBarActions(
                    isBusinessApp = isBusinessApp,
                    openCurrentCustomerGuide = openCurrentCustomerGuide,
                    selectedTab = selectedTabState,
                    activeWalletActionState = activeWalletActionState,
                    context = context,
                    useImmersiveChrome = useSubtleChrome,
                    dashboardState = dashboardState,
                    isBalanceVisibleState = isBalanceVisibleState,
                    analyticsTracker = analyticsTracker,
                    scope = scope,
                    loadDashboard = loadDashboard,
                )
            },
            colors = topAppBarColors,
        )
    }
}
