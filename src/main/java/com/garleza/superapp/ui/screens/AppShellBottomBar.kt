/*
 * Builds the app shell's bottom navigation bar: a Material 3 NavigationBar whose minimum height
 * depends on whether the window spec shows tab labels, with the tab items drawn by
 * AppShellBottomBarItems. Every argument other than the height choice is passed through unchanged.
 * The MutableState holders the caller owns are therefore the same objects the tab clicks later
 * read and write. Nothing here keeps state of its own; selection, routes, guide visibility and the
 * notifications flag all live with the caller.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.ui.theme.Emali2WindowSpec

/**
 * Takes fourteen state holders besides the colors, analytics, preferences and guide-step lists.
 * The bar itself reads only compactScreen.showBottomNavLabels, for its height. The items read the
 * same flag to decide whether labels appear, so the height and the labels stay in step.
 */
@Composable
internal fun AppShellBottomBar(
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
    // heightIn sets only a lower bound, so the bar can still grow: at least 72dp with labels, at
    // least 58dp without. A transparent container with zero tonal elevation lets whatever is drawn
    // behind the bar show through instead of a tinted surface.
    NavigationBar(
        modifier = Modifier.heightIn(min = if (compactScreen.showBottomNavLabels) 72.dp else 58.dp),
        containerColor = Color.Transparent,
        tonalElevation = 0.dp,
    ) {
        // Must run inside NavigationBar's content, which is a RowScope, because
        // AppShellBottomBarItems is a RowScope extension. Named arguments keep the many same-typed
        // state holders from being swapped on the way through.
        AppShellBottomBarItems(
            compactScreen = compactScreen,
            bottomBarItemColors = bottomBarItemColors,
            selectedTab = selectedTab,
            analyticsTracker = analyticsTracker,
            isBusinessApp = isBusinessApp,
            uiPreferencesStore = uiPreferencesStore,
            availablePayGuideSteps = availablePayGuideSteps,
            availableWalletGuideSteps = availableWalletGuideSteps,
            availableActivityGuideSteps = availableActivityGuideSteps,
            availableProfileGuideSteps = availableProfileGuideSteps,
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
        )
    }
}
