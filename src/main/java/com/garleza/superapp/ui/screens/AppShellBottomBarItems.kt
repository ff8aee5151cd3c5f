/*
 * Fills a navigation row with one NavigationBarItem per core tab, each built from the same parts.
 * Its selected flag compares selectedTab.value with that tab, its onClick is whatever the tab's
 * click factory returns, and its icon comes from CoreTabIcon. Labels appear only when
 * compactScreen.showBottomNavLabels is true; otherwise each label slot gets null and the item
 * shows its icon alone. All items share bottomBarItemColors, and every click factory receives the
 * identical list of analytics, preference, guide-step and state arguments. A change to any
 * factory's parameters must therefore be repeated in all five calls.
 */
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
 * row such as NavigationBar. Every item's click is its tab's click piece (AppShellHomeTabClick and
 * the others), each a switchTab from "bottom_nav" given the same state holders.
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
    // selected only once switchTab or other code writes its tab into that state.
    NavigationBarItem(
        selected = selectedTab.value == AppTab.HOME,
        onClick = AppShellHomeTabClick(
            analyticsTracker, isBusinessApp, uiPreferencesStore,
            availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
            selectedTab, payRoute, customerServiceRoute, highlightedDealProductId, businessServiceRoute, showNotifications,
            payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
            activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
        ),
        icon = { CoreTabIcon(AppTab.HOME) },
        label = if (compactScreen.showBottomNavLabels) {
            { AppShellHomeLabel(isBusinessApp)() }
        } else {
            // A null label leaves the item icon-only, matching the shorter 58dp minimum the bar
            // sets when labels are hidden.
            null
        },
        colors = bottomBarItemColors,
    )
    // The click factories take their arguments by position, not by name. Several neighbours share
    // a type, such as payGuideStepName and walletGuideStepName (both MutableState<String?>) or
    // payGuideVisible and walletGuideVisible (both MutableState<Boolean>). A swapped pair would
    // still compile, so keep this order identical to the factory's parameter list.
    NavigationBarItem(
        selected = selectedTab.value == AppTab.PAY,
        onClick = AppShellPayTabClick(
            analyticsTracker, isBusinessApp, uiPreferencesStore,
            availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
            selectedTab, payRoute, customerServiceRoute, highlightedDealProductId, businessServiceRoute, showNotifications,
            payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
            activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
        ),
        icon = { CoreTabIcon(AppTab.PAY) },
        label = if (compactScreen.showBottomNavLabels) {
            { AppShellPayLabel(isBusinessApp)() }
        } else {
            // Same rule as the home item: no label slot at all when the spec hides labels.
            null
        },
        colors = bottomBarItemColors,
    )
    // AppShellWalletTabLabel(isBusinessApp) returns a function that the label slot then calls;
    // .invoke() here is the same call that the home, pay and profile items write as ().
    NavigationBarItem(
        selected = selectedTab.value == AppTab.WALLET,
        onClick = AppShellWalletTabClick(
            analyticsTracker, isBusinessApp, uiPreferencesStore,
            availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
            selectedTab, payRoute, customerServiceRoute, highlightedDealProductId, businessServiceRoute, showNotifications,
            payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
            activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
        ),
        icon = { CoreTabIcon(AppTab.WALLET) },
        label = if (compactScreen.showBottomNavLabels) {
            { AppShellWalletTabLabel(isBusinessApp).invoke() }
        } else {
            // Null here too, so with labels hidden the wallet tab is icon-only.
            null
        },
        colors = bottomBarItemColors,
    )
    // In the business app this tab is labelled Transactions (AppTab.ACTIVITY's business label), but
    // the tab value stays AppTab.ACTIVITY. Selection and the click therefore see ACTIVITY in both app
    // variants, and only the visible text differs.
    NavigationBarItem(
        selected = selectedTab.value == AppTab.ACTIVITY,
        onClick = AppShellActivityTabClick(
            analyticsTracker, isBusinessApp, uiPreferencesStore,
            availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
            selectedTab, payRoute, customerServiceRoute, highlightedDealProductId, businessServiceRoute, showNotifications,
            payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
            activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
        ),
        icon = { CoreTabIcon(AppTab.ACTIVITY) },
        label = if (compactScreen.showBottomNavLabels) {
            { AppShellActivityTabLabel(isBusinessApp).invoke() }
        } else {
            // With labels hidden, both app variants draw the same ACTIVITY icon, so nothing
            // visible tells them apart on this item.
            null
        },
        colors = bottomBarItemColors,
    )
    // The label function and the click factory are called again each time this body runs. A
    // changed isBusinessApp or a different state holder passed in therefore takes effect on the
    // next recomposition.
    NavigationBarItem(
        selected = selectedTab.value == AppTab.PROFILE,
        onClick = AppShellProfileTabClick(
            analyticsTracker, isBusinessApp, uiPreferencesStore,
            availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
            selectedTab, payRoute, customerServiceRoute, highlightedDealProductId, businessServiceRoute, showNotifications,
            payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
            activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
        ),
        icon = { CoreTabIcon(AppTab.PROFILE) },
        label = if (compactScreen.showBottomNavLabels) {
            { AppShellProfileLabel(isBusinessApp)() }
        } else {
            // Last of the five items, so PROFILE always sits at the end of the row.
            null
        },
        colors = bottomBarItemColors,
    )
}
