package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.ui.theme.Emali2WindowSpec

/**
 * Draws the five core tabs in fixed order HOME, PAY, WALLET, ACTIVITY, PROFILE. It extends
 * RowScope because NavigationBarItem is itself a RowScope extension, so it must be called inside a
 * row such as NavigationBar. Every item passes the same state holders to showCoreTab, and only the
 * tab argument differs. A change to showCoreTab's parameters has to be repeated in all five calls.
 */
@Composable
internal fun RowScope.AppShellBottomBarItems(
    compactScreen: Emali2WindowSpec,
    bottomBarItemColors: NavigationBarItemColors,
    selectedTab: MutableState<AppTab>,
    analyticsTracker: AnalyticsTracker,
    isBusinessApp: Boolean,
    uiPreferencesStore: AppUiPreferencesStore,
    availablePayGuideSteps: List<CustomerPayGuideStep>,
    availableWalletGuideSteps: List<CustomerWalletGuideStep>,
    availableActivityGuideSteps: List<CustomerActivityGuideStep>,
    availableProfileGuideSteps: List<CustomerProfileGuideStep>,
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
) {
    // The highlight is read from selectedTab.value, not set by the click. An item shows as
    // selected only once showCoreTab or other code writes its tab into that state.
    NavigationBarItem(
        selected = selectedTab.value == AppTab.HOME,
        onClick = {
            showCoreTab(
                tab = AppTab.HOME,
                selectedTab = selectedTab,
                payRoute = payRoute,
                customerServiceRoute = customerServiceRoute,
                highlightedDealProductId = highlightedDealProductId,
                businessServiceRoute = businessServiceRoute,
                showNotifications = showNotifications,
                uiPreferencesStore = uiPreferencesStore,
                analyticsTracker = analyticsTracker,
                isBusinessApp = isBusinessApp,
                availablePayGuideSteps = availablePayGuideSteps,
                availableWalletGuideSteps = availableWalletGuideSteps,
                availableActivityGuideSteps = availableActivityGuideSteps,
                availableProfileGuideSteps = availableProfileGuideSteps,
                payGuideStepName = payGuideStepName,
                payGuideVisible = payGuideVisible,
                walletGuideStepName = walletGuideStepName,
                walletGuideVisible = walletGuideVisible,
                activityGuideStepName = activityGuideStepName,
                activityGuideVisible = activityGuideVisible,
                profileGuideStepName = profileGuideStepName,
                profileGuideVisible = profileGuideVisible,
            )
        },
        icon = { CoreTabIcon(AppTab.HOME) },
        label = if (compactScreen.showBottomNavLabels) {
            { AppShellHomeLabel(isBusinessApp)() }
        } else {
            // A null label makes NavigationBarItem draw the icon alone. AppShellBottomBar picks
            // the bar's minimum height from the same showBottomNavLabels flag, so the two must
            // change together.
            null
        },
        colors = bottomBarItemColors,
    )
    // Same wiring as HOME, with only the tab value and labels swapped.
    NavigationBarItem(
        selected = selectedTab.value == AppTab.PAY,
        onClick = {
            showCoreTab(
                tab = AppTab.PAY,
                selectedTab = selectedTab,
                payRoute = payRoute,
                customerServiceRoute = customerServiceRoute,
                highlightedDealProductId = highlightedDealProductId,
                businessServiceRoute = businessServiceRoute,
                showNotifications = showNotifications,
                uiPreferencesStore = uiPreferencesStore,
                analyticsTracker = analyticsTracker,
                isBusinessApp = isBusinessApp,
                availablePayGuideSteps = availablePayGuideSteps,
                availableWalletGuideSteps = availableWalletGuideSteps,
                availableActivityGuideSteps = availableActivityGuideSteps,
                availableProfileGuideSteps = availableProfileGuideSteps,
                payGuideStepName = payGuideStepName,
                payGuideVisible = payGuideVisible,
                walletGuideStepName = walletGuideStepName,
                walletGuideVisible = walletGuideVisible,
                activityGuideStepName = activityGuideStepName,
                activityGuideVisible = activityGuideVisible,
                profileGuideStepName = profileGuideStepName,
                profileGuideVisible = profileGuideVisible,
            )
        },
        icon = { CoreTabIcon(AppTab.PAY) },
        label = if (compactScreen.showBottomNavLabels) {
            { AppShellPayLabel(isBusinessApp)() }
        } else {
            // Icon-only on screens whose spec hides bottom-nav labels.
            null
        },
        colors = bottomBarItemColors,
    )
    // Same wiring as HOME, for the WALLET tab.
    NavigationBarItem(
        selected = selectedTab.value == AppTab.WALLET,
        onClick = {
            showCoreTab(
                tab = AppTab.WALLET,
                selectedTab = selectedTab,
                payRoute = payRoute,
                customerServiceRoute = customerServiceRoute,
                highlightedDealProductId = highlightedDealProductId,
                businessServiceRoute = businessServiceRoute,
                showNotifications = showNotifications,
                uiPreferencesStore = uiPreferencesStore,
                analyticsTracker = analyticsTracker,
                isBusinessApp = isBusinessApp,
                availablePayGuideSteps = availablePayGuideSteps,
                availableWalletGuideSteps = availableWalletGuideSteps,
                availableActivityGuideSteps = availableActivityGuideSteps,
                availableProfileGuideSteps = availableProfileGuideSteps,
                payGuideStepName = payGuideStepName,
                payGuideVisible = payGuideVisible,
                walletGuideStepName = walletGuideStepName,
                walletGuideVisible = walletGuideVisible,
                activityGuideStepName = activityGuideStepName,
                activityGuideVisible = activityGuideVisible,
                profileGuideStepName = profileGuideStepName,
                profileGuideVisible = profileGuideVisible,
            )
        },
        icon = { CoreTabIcon(AppTab.WALLET) },
        label = if (compactScreen.showBottomNavLabels) {
            { AppShellWalletTabLabel(isBusinessApp).invoke() }
        } else {
            // Icon-only on screens whose spec hides bottom-nav labels.
            null
        },
        colors = bottomBarItemColors,
    )
    // In the business app this tab is labelled Transactions (AppTab.ACTIVITY's business label), but
    // the tab value stays AppTab.ACTIVITY. Selection and showCoreTab therefore see ACTIVITY in both app
    // variants, and only the visible text differs.
    NavigationBarItem(
        selected = selectedTab.value == AppTab.ACTIVITY,
        onClick = {
            showCoreTab(
                tab = AppTab.ACTIVITY,
                selectedTab = selectedTab,
                payRoute = payRoute,
                customerServiceRoute = customerServiceRoute,
                highlightedDealProductId = highlightedDealProductId,
                businessServiceRoute = businessServiceRoute,
                showNotifications = showNotifications,
                uiPreferencesStore = uiPreferencesStore,
                analyticsTracker = analyticsTracker,
                isBusinessApp = isBusinessApp,
                availablePayGuideSteps = availablePayGuideSteps,
                availableWalletGuideSteps = availableWalletGuideSteps,
                availableActivityGuideSteps = availableActivityGuideSteps,
                availableProfileGuideSteps = availableProfileGuideSteps,
                payGuideStepName = payGuideStepName,
                payGuideVisible = payGuideVisible,
                walletGuideStepName = walletGuideStepName,
                walletGuideVisible = walletGuideVisible,
                activityGuideStepName = activityGuideStepName,
                activityGuideVisible = activityGuideVisible,
                profileGuideStepName = profileGuideStepName,
                profileGuideVisible = profileGuideVisible,
            )
        },
        icon = { CoreTabIcon(AppTab.ACTIVITY) },
        label = if (compactScreen.showBottomNavLabels) {
            { AppShellActivityTabLabel(isBusinessApp).invoke() }
        } else {
            // Icon-only on screens whose spec hides bottom-nav labels.
            null
        },
        colors = bottomBarItemColors,
    )
    // Same wiring as HOME, for the PROFILE tab.
    NavigationBarItem(
        selected = selectedTab.value == AppTab.PROFILE,
        onClick = {
            showCoreTab(
                tab = AppTab.PROFILE,
                selectedTab = selectedTab,
                payRoute = payRoute,
                customerServiceRoute = customerServiceRoute,
                highlightedDealProductId = highlightedDealProductId,
                businessServiceRoute = businessServiceRoute,
                showNotifications = showNotifications,
                uiPreferencesStore = uiPreferencesStore,
                analyticsTracker = analyticsTracker,
                isBusinessApp = isBusinessApp,
                availablePayGuideSteps = availablePayGuideSteps,
                availableWalletGuideSteps = availableWalletGuideSteps,
                availableActivityGuideSteps = availableActivityGuideSteps,
                availableProfileGuideSteps = availableProfileGuideSteps,
                payGuideStepName = payGuideStepName,
                payGuideVisible = payGuideVisible,
                walletGuideStepName = walletGuideStepName,
                walletGuideVisible = walletGuideVisible,
                activityGuideStepName = activityGuideStepName,
                activityGuideVisible = activityGuideVisible,
                profileGuideStepName = profileGuideStepName,
                profileGuideVisible = profileGuideVisible,
            )
        },
        icon = { CoreTabIcon(AppTab.PROFILE) },
        label = if (compactScreen.showBottomNavLabels) {
            { AppShellProfileLabel(isBusinessApp)() }
        } else {
            // Icon-only on screens whose spec hides bottom-nav labels.
            null
        },
        colors = bottomBarItemColors,
    )
}
