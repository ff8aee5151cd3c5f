/*
 * Hosts the signed-in app around a Scaffold: a top bar, a bottom bar with the tab guide above it,
 * and a body that shows the notifications list, a business screen or a customer screen. All
 * navigation and session state is created here with remember and passed down as the same holders,
 * so a write made anywhere is seen by the shell and by every tab. loadDashboard is the single
 * reload path, and each call stamps a load id so that only the newest result is written. Launch
 * extras and the in-app notifications broadcast steer the tab, the route and the notifications
 * flag. The transaction success page is drawn over whichever tab screen is showing.
 */
package com.garleza.superapp.ui.screens

import android.content.IntentFilter
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.business.BusinessApprovalRoleAccess
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.i18n.AppLocaleStore
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.idempotency.SharedPreferencesP2pOperationIdentityPersistence
import com.garleza.superapp.model.WorkspaceRole
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.notifications.NotificationRuntime
import com.garleza.superapp.preferences.AppThemeMode
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.ui.theme.LocalEmali2WindowSpec
import java.util.UUID

/**
 * The signed-in app: a top bar, the bottom bar with the five core tabs, and the selected tab's
 * screen between them. The shell owns the navigation state (tab, pay route, service routes, the
 * notifications flag and the per-tab guides) and hands the same holders to every piece that reads
 * or writes them.
 */
@Composable
internal fun AppShell(
    dashboardRepository: CustomerDashboardRepository,
    openNotificationsOnLaunch: Boolean,
    onNotificationsLaunchHandled: () -> Unit,
    openConsentRequestsOnLaunch: Boolean,
    onConsentLaunchHandled: () -> Unit,
    openApprovalRequestIdOnLaunch: String?,
    onApprovalLaunchHandled: () -> Unit,
    customerResumeState: CustomerAppResumeState?,
    onPersistResumeState: (CustomerAppResumeState) -> Unit,
    onResumeStateConsumed: () -> Unit,
    availableMiniApps: List<MiniAppManifest>,
    onOpenMiniApp: (String) -> Unit,
    onLogout: () -> Unit,
    businessDashboardRepository: BusinessDashboardRepository?,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    onAuthorizeServicePinAction: (String, () -> Unit) -> Unit,
    userDisplayName: String?,
    userIdentifier: String?,
    userInitials: String?,
    profileImageUrl: String?,
    apiBaseUrl: String,
    profileImageAccessTokenProvider: suspend () -> String?,
    enableRealSendMoney: Boolean,
    enableRealPayBill: Boolean,
    workspaceOptions: List<WorkspaceRole>,
    selectedWorkspace: WorkspaceRole,
    isBusinessApp: Boolean,
    onSelectWorkspace: (WorkspaceRole) -> Unit,
    analyticsTracker: AnalyticsTracker,
    appSecuritySettings: AppSecuritySettings,
    onUserInteraction: () -> Unit,
    onSetServicePin: (String) -> String?,
    onClearServicePin: () -> Unit,
    onSetBiometricUnlockEnabled: (Boolean) -> String?,
    themeMode: AppThemeMode,
    onThemeModeChange: (AppThemeMode) -> Unit,
    onAuthorizeTransactionAction: (String, () -> Unit) -> Unit,
    onWarmUpSession: suspend () -> Unit,
    onSwitchToBusinessAccount: () -> Unit,
    keycloakRoles: Set<String>,
    onRegisterPasskey: (() -> Unit)? = null,
) {
    // The context keys the preference, notification and pay-tab holders, and is used for string
    // lookups and for registering the broadcast receiver.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uiPreferencesStore = remember(context) { AppUiPreferencesStore(context) }
    // This window spec is passed only to the bottom bar.
    val compactScreen = LocalEmali2WindowSpec.current

    // A shell composed again (after a mini app, or on a return to the app) opens where the customer was.
    val selectedTab = remember { mutableStateOf(customerResumeState?.let { AppTab.valueOf(it.tab) } ?: AppTab.HOME) }
    // The pay route, the two service routes and the highlighted deal are written by the top bar,
    // the bottom bar and the home actions, and read by the screens below.
    val payRoute = remember { PayRouteInit() }
    val customerServiceRoute = remember { mutableStateOf<CustomerServiceRoute?>(null) }
    val businessServiceRoute = remember { mutableStateOf<BusinessServiceRoute?>(null) }
    val highlightedDealProductId = remember { mutableStateOf<String?>(null) }
    // While this is true, the top bar, the body and the hidden tab guide all change to the
    // notifications view.
    val showNotifications = remember { mutableStateOf(false) }
    // Each tab with a guide has two holders, one for its current step name and one for its
    // visibility. The selected tab's pair feeds both the guide bar and the help button.
    val payGuideStepName = remember { PayGuideStepNameInit() }
    val payGuideVisible = remember { PayGuideVisibleInit() }
    val walletGuideStepName = remember { walletGuideStepNameState() }
    val walletGuideVisible = remember { walletGuideVisibleState() }
    val activityGuideStepName = remember { ActivityGuideStepNameState() }
    val activityGuideVisible = remember { ActivityGuideVisibleStateFactory() }
    val profileGuideStepName = remember { ProfileGuideStepNameInit() }
    val profileGuideVisible = remember { ProfileGuideVisibleInit() }
    // The wallet action sheet that is open is shared by the top bar and the wallet tab.
    val activeWalletAction = remember { mutableStateOf<WalletActionSheet?>(null) }
    // This is set when a wallet is picked on the business services screen, and read by the wallet
    // tab.
    val selectedWalletId = remember { mutableStateOf<String?>(null) }
    // The dashboard stays null until the first successful load. The device-registration effect
    // waits for it to become non-null.
    val dashboard = remember { mutableStateOf<CustomerDashboard?>(null) }
    // The stored setting is read once, when the shell is first composed.
    val isBalanceVisible = remember { mutableStateOf(uiPreferencesStore.readBalanceVisibility()) }
    // A notice is shown as a snackbar by the effect further down, and then cleared.
    val notice = remember { mutableStateOf<String?>(null) }
    val notificationsStore = remember(context) { InAppNotificationsStore(context) }
    // The stored list is refreshed once at first composition. After that, the broadcast receiver
    // and the screens update it through this holder.
    val notifications = remember { mutableStateOf(notificationsStore.refresh()) }
    // This key is handed to the broadcast receiver and passed to the profile screen as a plain
    // value, so a change to it recomposes that screen.
    val consentRequestsRefreshKey = remember { mutableStateOf(0) }
    // This is set by a launch extra or by the broadcast receiver, and passed to the services and
    // profile screens.
    val launchApprovalRequestId = remember { mutableStateOf<String?>(null) }
    val payPrefill = remember { mutableStateOf(PaymentFlowPrefill()) }
    // The organization unit stays null until something sets it. The wallet tab receives a copy
    // that falls back to an empty OrgUnitContext.
    val orgUnitContext = remember { mutableStateOf<OrgUnitContext?>(null) }
    // This holds the id of the most recent dashboard load. It is empty until the first load
    // starts.
    val activeDashboardLoadId = remember { mutableStateOf("") }
    // The identity store for single P2P operations, built on shared preferences under the "single"
    // name with the "MOBILE-P2P" prefix. It is shared by the home actions and the pay tab.
    val p2pSingleIdentityStore = remember(context) {
        P2pOperationIdentityStore(SharedPreferencesP2pOperationIdentityPersistence(context, "single"), "MOBILE-P2P")
    }
    val snackbarHostState = remember { SnackbarHostState() }
    // The pay tab's state is held here, not in the tab, so the success page and the business
    // operations screen can read and write the same instance.
    val payTab = remember(context) { PayTabState(context) }
    // The activity tab's open receipt, held here so that the success page's View receipt can open it.
    val selectedTransaction = remember { mutableStateOf<TransactionView?>(null) }
    // The receipt the resume state names; the activity tab opens it, and closing it consumes it.
    val resumeTransactionReference = remember { mutableStateOf(customerResumeState?.transactionReference) }
    // The resume state is saved again on each change of tab or open receipt. The open receipt's
    // reference takes priority, then any reference still pending from the resume state. For
    // example, ACTIVITY with no receipt open and a pending "R1" saves ("ACTIVITY", "R1").
    LaunchedEffect(selectedTab.value, selectedTransaction.value) {
        onPersistResumeState(
            CustomerAppResumeState(selectedTab.value.name, selectedTransaction.value?.let(::receiptReferenceOf) ?: resumeTransactionReference.value),
        )
    }

    // The tab guides are customer features; the business app walks through none of them.
    val availablePayGuideSteps = if (isBusinessApp) emptyList() else CustomerPayGuideStep.entries
    val availableWalletGuideSteps = if (isBusinessApp) emptyList() else CustomerWalletGuideStep.entries
    val availableActivityGuideSteps = if (isBusinessApp) emptyList() else CustomerActivityGuideStep.entries
    val availableProfileGuideSteps = if (isBusinessApp) emptyList() else CustomerProfileGuideStep.entries

    // The surface and the two labels tag the caller for telemetry; every caller gets the same
    // reload. A failure keeps the last dashboard and shows a notice.
    val loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit = { _, _, _ ->
        val loadId = UUID.randomUUID().toString().also { activeDashboardLoadId.value = it }
        runCatching { dashboardRepository.loadCore() }
            .onSuccess {
                // A load that a newer one has replaced writes nothing: its bare core figures would
                // replace the newer load's whole dashboard (reminders, deals and favourites gone).
                if (activeDashboardLoadId.value != loadId) return@onSuccess
                dashboard.value = it
                // The balances, obligations, deals and favourites follow the core figures.
                val locale = AppLocaleStore(context).readLanguageTag()
                // This is given this load's id and the active-id holder, as well as the core
                // dashboard and the dashboard holder.
                loadSupplementaryDashboard(dashboardRepository, it, locale, loadId, activeDashboardLoadId, dashboard)
            }
            .onFailure {
                // A failure does not touch the dashboard or the load id. The thrown message is
                // shown, or a fallback text when there is none.
                notice.value = it.message ?: context.getString(R.string.dashboard_load_failed_fallback)
            }
    }
    // The first load runs when the shell enters composition, and runs again only if a different
    // repository instance is passed in.
    LaunchedEffect(dashboardRepository) { loadDashboardOnStart(loadDashboard) }
    // The business context exists only in the business app and only when a business repository is
    // given. It is rebuilt only when that repository changes.
    val business = remember(businessDashboardRepository) {
        businessDashboardRepository?.takeIf { isBusinessApp }
            ?.let { BusinessScreenContext(it, orgUnitContext, notice, analyticsTracker, scope, loadDashboard, dashboard, keycloakRoles) }
    }

    // Once the first dashboard is in, this phone's push token and approval device are registered.
    LaunchedEffect(dashboard.value != null) {
        // The key is whether a dashboard is present, so later reloads that keep it non-null do not
        // register again.
        dashboard.value?.let { registerDashboardDevices(isBusinessApp, context, dashboardRepository, it, userIdentifier) }
    }

    // Launch extras (a tapped notification) open the view they name once, then report back.
    LaunchedEffect(openNotificationsOnLaunch) {
        // This is acted on only when the flag is true, and the launcher is then told the extra has
        // been handled.
        if (openNotificationsOnLaunch) {
            showNotifications.value = true
            onNotificationsLaunchHandled()
        }
    }
    LaunchedEffect(openConsentRequestsOnLaunch) {
        // Consent requests are shown on the profile tab, so the notifications view is closed to
        // reveal it.
        if (openConsentRequestsOnLaunch) {
            selectedTab.value = AppTab.PROFILE
            showNotifications.value = false
            onConsentLaunchHandled()
        }
    }
    // The approvals screen reports the request handled once it has shown it.
    LaunchedEffect(openApprovalRequestIdOnLaunch) {
        // The route is set together with the services tab, and the notifications view is closed so
        // the approvals screen is in view. The launch is reported as handled from that screen, not
        // from here.
        if (openApprovalRequestIdOnLaunch != null) {
            launchApprovalRequestId.value = openApprovalRequestIdOnLaunch
            customerServiceRoute.value = CustomerServiceRoute.APPROVALS
            selectedTab.value = AppTab.SERVICES
            showNotifications.value = false
        }
    }
    // A push received while the shell shows updates the list and may open approvals or consents.
    DisposableEffect(context) {
        // The receiver is given the holders it may change: the approval id, the route, the tab,
        // the notifications flag and list, and the consent key. It is also given the reload.
        val receiver = AppShellNotificationReceiver(
            scope,
            launchApprovalRequestId,
            customerServiceRoute,
            selectedTab,
            showNotifications,
            consentRequestsRefreshKey,
            loadDashboard,
            notificationsStore,
            notifications,
        )
        // Registered as not exported, so only broadcasts sent from within this app reach it.
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(NotificationRuntime.ACTION_NOTIFICATIONS_UPDATED),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // The disposable is built from the effect scope, the context and the receiver.
        AppShellReceiverDisposable(this, context, receiver)
    }
    // showSnackbar suspends until the snackbar is dismissed, and only then is the notice cleared.
    // A new notice that arrives while one is showing restarts the effect and replaces the snackbar
    // on screen.
    LaunchedEffect(notice.value) {
        val message = notice.value ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        appShellClearNotice(notice)
    }

    // The selected tab's guide (its steps and holders); the help button replays it from its first step.
    val tabGuide = when (selectedTab.value) {
        // The customer guide steps are converted to their names, matching the step-name holders.
        AppTab.PAY -> Triple(availablePayGuideSteps.map { it.name }, payGuideStepName, payGuideVisible)
        AppTab.WALLET -> Triple(availableWalletGuideSteps.map { it.name }, walletGuideStepName, walletGuideVisible)
        AppTab.ACTIVITY -> Triple(availableActivityGuideSteps.map { it.name }, activityGuideStepName, activityGuideVisible)
        AppTab.PROFILE -> Triple(availableProfileGuideSteps.map { it.name }, profileGuideStepName, profileGuideVisible)
        else -> null
    }
    // On tabs without a guide, such as HOME and SERVICES, the help action does nothing.
    val openCurrentCustomerGuide: () -> Unit = { tabGuide?.let { (steps, stepName, visible) -> startGuide(steps, stepName, visible) } }
    // Only the home tab uses the subtle chrome style. Icons and titles share the surface's content
    // colour.
    val useSubtleChrome = selectedTab.value == AppTab.HOME
    val chromeColor = MaterialTheme.colorScheme.surface
    val chromeContentColor = MaterialTheme.colorScheme.onSurface

    // Every pointer event in the shell passes through awaitUserActivity, which reports it to
    // onUserInteraction.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(onUserInteraction) { awaitPointerEventScope { awaitUserActivity(onUserInteraction) } },
        topBar = {
            if (showNotifications.value) {
                // TopBarContent returns a composable, which is invoked here straight away.
                TopBarContent(useSubtleChrome, chromeColor, chromeContentColor, chromeContentColor, showNotifications)()
            } else {
                // The full top bar is likewise built and then invoked. It reads and writes the
                // same tab, route, wallet action and balance holders as the body.
                AppShellTopAppBar(
                    useSubtleChrome = useSubtleChrome,
                    chromeColor = chromeColor,
                    chromeIconColor = chromeContentColor,
                    chromeTitleColor = chromeContentColor,
                    isBusinessApp = isBusinessApp,
                    selectedTabState = selectedTab,
                    payRouteState = payRoute,
                    businessServiceRouteState = businessServiceRoute,
                    customerServiceRouteState = customerServiceRoute,
                    highlightedDealProductIdState = highlightedDealProductId,
                    openCurrentCustomerGuide = openCurrentCustomerGuide,
                    activeWalletActionState = activeWalletAction,
                    context = context,
                    dashboardState = dashboard,
                    isBalanceVisibleState = isBalanceVisible,
                    analyticsTracker = analyticsTracker,
                    scope = scope,
                    loadDashboard = loadDashboard,
                )()
            }
        },
        bottomBar = {
            Column {
                // The guide bar is hidden while notifications are open, and on tabs without a
                // guide.
                if (!showNotifications.value) tabGuide?.let { (steps, stepName, visible) -> CustomerTabGuide(selectedTab.value, steps, stepName, visible, uiPreferencesStore) }
                // The bottom bar is given every guide list and holder, so that switching tabs can
                // update the guides along with the selected tab.
                AppShellBottomBar(
                    compactScreen = compactScreen,
                    bottomBarItemColors = NavigationBarItemDefaults.colors(),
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
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        // The selected tab's screen fills this box.
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // This bundle of navigation and guide holders is passed to the pay, wallet and
            // services screens.
            val navigation = ShellNavigation(
                selectedTab, payRoute, customerServiceRoute, businessServiceRoute, highlightedDealProductId, showNotifications,
                GuideStepLists(availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps),
                GuideStates(
                    payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
                    activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
                ),
            )
            // The branches are checked in order: notifications first, then the business screens
            // for HOME, PAY, ACTIVITY and SERVICES, then the customer screens. WALLET and PROFILE
            // always use the shared screens.
            when {
                showNotifications.value -> NotificationsScreen(dashboardRepository, notificationsStore, notifications)
                business != null && selectedTab.value == AppTab.HOME -> BusinessDashboardScreen(business) {
                    // The business dashboard's quick action switches to SERVICES, tagged with the
                    // "home_quick_action" source.
                    switchTab(
                        analyticsTracker, isBusinessApp, uiPreferencesStore,
                        availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
                        selectedTab, payRoute, customerServiceRoute, highlightedDealProductId, businessServiceRoute, showNotifications,
                        payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
                        activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
                        AppTab.SERVICES, "home_quick_action",
                    )
                }
                business != null && selectedTab.value == AppTab.PAY -> BusinessOperationsScreen(business, payTab, appSecuritySettings, onAuthorizeSensitiveAction)
                business != null && selectedTab.value == AppTab.ACTIVITY -> BusinessTransactionsScreen(business, isBalanceVisible.value)
                business != null && selectedTab.value == AppTab.SERVICES -> BusinessServicesScreen(
                    business, businessServiceRoute, BusinessApprovalRoleAccess.canOpenSecureInboxForApp(isBusinessApp, keycloakRoles),
                ) { walletId ->
                    AppShellWalletSelected(
                        selectedWalletId, businessServiceRoute, analyticsTracker, isBusinessApp, uiPreferencesStore,
                        availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
                        selectedTab, payRoute, customerServiceRoute, highlightedDealProductId, showNotifications,
                        payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
                        activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
                    ).invoke(walletId)
                }
                selectedTab.value == AppTab.HOME -> HomeScreen(
                    dashboard = dashboard.value,
                    userDisplayName = userDisplayName,
                    userInitials = userInitials,
                    avatarImage = rememberRemoteImageBitmap(profileImageUrl, apiBaseUrl, profileImageAccessTokenProvider),
                    onProfile = SwitchToProfileAction(
                        analyticsTracker, isBusinessApp, uiPreferencesStore,
                        availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
                        selectedTab, payRoute, customerServiceRoute, highlightedDealProductId, businessServiceRoute, showNotifications,
                        payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
                        activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
                    ),
                    isBalanceVisibleState = isBalanceVisible,
                    uiPreferencesStore = uiPreferencesStore,
                    unreadNotifications = notifications.value.count { !it.isRead },
                    onPaymentFlow = HomePaymentFlowHandler(
                        { flow: PaymentFlow -> flow.enabled }, context, analyticsTracker, isBusinessApp, p2pSingleIdentityStore,
                        notice, payPrefill, appSecuritySettings, onAuthorizeServicePinAction, highlightedDealProductId,
                        customerServiceRoute, uiPreferencesStore,
                        availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
                    selectedTab, payRoute, businessServiceRoute, showNotifications,
                    payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
                    activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
                        apiBaseUrl, userIdentifier.orEmpty(), dashboard,
                    ),
                    onHotDeal = HotDealClick(
                        context, analyticsTracker, notice, { flow: PaymentFlow -> flow.enabled }, isBusinessApp, p2pSingleIdentityStore,
                        payPrefill, appSecuritySettings, onAuthorizeServicePinAction, highlightedDealProductId,
                        customerServiceRoute, uiPreferencesStore,
                        availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
                    selectedTab, payRoute, businessServiceRoute, showNotifications,
                    payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
                    activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
                        apiBaseUrl, userIdentifier.orEmpty(), dashboard, orgUnitContext,
                    ),
                    onShowNotifications = ShowNotificationsAction(showNotifications),
                    onViewAllTransactions = ViewAllTransactionsAction(
                        analyticsTracker, isBusinessApp, uiPreferencesStore,
                        availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
                        selectedTab, payRoute, customerServiceRoute, highlightedDealProductId, businessServiceRoute, showNotifications,
                        payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
                        activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
                    ),
                    onRetry = HomeRetryAction(analyticsTracker, scope, loadDashboard),
                    onRefresh = RefreshHomeAction(analyticsTracker, scope, loadDashboard),
                    onServices = AppShellServicesQuickAction(
                        analyticsTracker, isBusinessApp, uiPreferencesStore,
                        availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
                        selectedTab, payRoute, customerServiceRoute, highlightedDealProductId, businessServiceRoute, showNotifications,
                        payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
                        activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible,
                    ),
                    onLoans = LoansQuickAction(
                        analyticsTracker, appSecuritySettings, context, onAuthorizeServicePinAction, highlightedDealProductId,
                        customerServiceRoute, isBusinessApp, uiPreferencesStore,
                        availablePayGuideSteps, availableWalletGuideSteps, availableActivityGuideSteps, availableProfileGuideSteps,
                        selectedTab, payRoute, businessServiceRoute, showNotifications,
                        payGuideStepName, payGuideVisible, walletGuideStepName, walletGuideVisible,
                        activityGuideStepName, activityGuideVisible, profileGuideStepName, profileGuideVisible, notice,
                    ),
                    onOpenQr = QrJourneyAction(isBusinessApp, context, analyticsTracker, orgUnitContext, notice, payRoute, selectedTab),
                )
                // The pay tab also receives the navigation bundle, so a payment flow can move to
                // another tab or route.
                selectedTab.value == AppTab.PAY -> PayTab(
                    payTab, payPrefill, p2pSingleIdentityStore, dashboardRepository, analyticsTracker, appSecuritySettings, onAuthorizeSensitiveAction,
                    onAuthorizeServicePinAction, onWarmUpSession, loadDashboard, apiBaseUrl, userIdentifier,
                    enableRealSendMoney, enableRealPayBill, isBusinessApp,
                    BusinessApprovalRoleAccess.canOpenSecureInboxForApp(isBusinessApp, keycloakRoles), scope,
                    uiPreferencesStore, notice, dashboard, notificationsStore, notifications, navigation,
                    orgUnitContext,
                )
                selectedTab.value == AppTab.WALLET -> WalletTab(
                    dashboardRepository, businessDashboardRepository, isBusinessApp, dashboard, notice, activeWalletAction,
                    isBalanceVisible, appSecuritySettings, onAuthorizeSensitiveAction, analyticsTracker, loadDashboard,
                    notificationsStore, notifications, uiPreferencesStore, BusinessApprovalRoleAccess.canOpenSecureInboxForApp(isBusinessApp, keycloakRoles), navigation,
                    remember(orgUnitContext.value) { mutableStateOf(orgUnitContext.value ?: OrgUnitContext()) },
                    selectedWalletId = selectedWalletId,
                )
                // The activity tab opens the pending resume receipt and reports it consumed. It
                // shares the open-receipt holder with the success page.
                selectedTab.value == AppTab.ACTIVITY -> ActivityTab(
                    dashboardRepository, dashboard, notice, isBalanceVisible, analyticsTracker, loadDashboard, onResumeStateConsumed,
                    selectedTransaction, resumeTransactionReference,
                )
                // The profile screen also receives the approval-handled action, which is built
                // from the launch approval id holder.
                selectedTab.value == AppTab.PROFILE -> ProfileScreen(
                    dashboardRepository, analyticsTracker, userDisplayName, isBalanceVisible, uiPreferencesStore, themeMode,
                    onThemeModeChange, appSecuritySettings, onSetServicePin, onClearServicePin, onSetBiometricUnlockEnabled,
                    onAuthorizeSensitiveAction, onWarmUpSession, onLogout, onSwitchToBusinessAccount, consentRequestsRefreshKey.value,
                    AppShellApprovalHandled(launchApprovalRequestId), onRegisterPasskey,
                )
                // In the business app, the SERVICES tab is shown only by the business branch
                // above.
                selectedTab.value == AppTab.SERVICES && !isBusinessApp -> CustomerServicesScreen(
                    dashboardRepository, dashboard, notice, analyticsTracker, appSecuritySettings, onAuthorizeSensitiveAction,
                    onAuthorizeServicePinAction, loadDashboard, scope, uiPreferencesStore, availableMiniApps, onOpenMiniApp, navigation,
                    launchApprovalRequestId, onApprovalLaunchHandled,
                )
            }
            // Drawn after the tab screen inside the same Box, so the success page sits on top of
            // it. Adding a tip reopens the pay tab on a merchant flow, and viewing a receipt
            // switches to the activity tab with that transaction open.
            TransactionSuccessPage(payTab, dashboardRepository, addTip = {
                OpenPayMerchantAfterSuccess(
                    it, context, payPrefill, payRoute, selectedTab, payTab.transactionSuccessPage, payTab.transactionSuccessMessage,
                ).invoke()
            }, viewReceipt = if (business != null) null else { page ->
                // The customer's activity tab opens the receipt; the business one lists the organization's transactions.
                ShowActivityAfterSuccess(page, selectedTransaction, selectedTab, payTab.transactionSuccessPage, payTab.transactionSuccessMessage).invoke()
            }) {
                // Saving a favourite stores the payment in the pay tab's saved favourites, and its
                // result is reported through the success message holder.
                SavePaymentFavoriteAction(
                    it, context, isBusinessApp, uiPreferencesStore, userIdentifier.orEmpty(), payTab.savedPaymentFavorites,
                    payTab.transactionSuccessMessage,
                ).invoke()
            }
        }
    }
}
