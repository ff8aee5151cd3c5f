/*
 * Draws the wallet tab: a themed palette, a row of cards (one per wallet), the action list, links
 * that differ between the business and customer apps, recent transactions, and a bottom sheet for
 * the active wallet action. The dashboard state is read once per composition as a snapshot. Cards,
 * links and the sheet are all built from that snapshot, and with no snapshot only a retry button
 * is shown. Transactions are fetched by loadWalletTransactions, which launches a coroutine per
 * request. Each load writes into its own temporary states, and results are copied to the visible
 * states only if the requested wallet is still selected. Setting activeWalletAction opens the
 * sheet and dismissing it sets the state back to null. The sheet gets the same selection,
 * dashboard, notice and submitting states so it can drive the wallet actions.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.security.AppSecuritySettings
import kotlinx.coroutines.launch

/** The wallet screen's colours, taken from the theme so both theme modes fit. */
@Composable
internal fun walletPalette(): WalletPalette {
    // The WalletPalette arguments are positional, so changing their order changes which colour
    // each field, such as chipSelectedContainer or mutedText, receives. The two fixed Color
    // literals are the only entries that do not follow the theme.
    val c = MaterialTheme.colorScheme
    return WalletPalette(
        c.primary, c.surfaceVariant, c.surface, c.surfaceVariant, c.surfaceContainerLow, c.outline, c.outlineVariant,
        c.secondaryContainer, c.secondary, c.surface, c.outlineVariant, c.primaryContainer, c.onPrimaryContainer,
        c.onSurfaceVariant, listOf(c.primary, c.tertiary), c.primaryContainer, c.surface.copy(alpha = 0.2f),
        c.onSurfaceVariant, c.onSurfaceVariant.copy(alpha = 0.7f), Color(0xFF2E7D32), Color(0xFFE8F5E9), c.error,
        c.errorContainer, c.surfaceVariant,
    )
}

/**
 * The wallet tab: one page per wallet (nicknames given on this device win over the server's
 * names), the wallet actions, the selected wallet's transactions, and the action sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun WalletTab(
    dashboardRepository: CustomerDashboardRepository,
    businessDashboardRepository: BusinessDashboardRepository?,
    isBusinessApp: Boolean,
    dashboard: MutableState<CustomerDashboard?>,
    notice: MutableState<String?>,
    activeWalletAction: MutableState<WalletActionSheet?>,
    isBalanceVisible: MutableState<Boolean>,
    appSecuritySettings: AppSecuritySettings,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    analyticsTracker: AnalyticsTracker,
    loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
    uiPreferencesStore: AppUiPreferencesStore,
    canOpenBusinessSecureInbox: Boolean,
    navigation: ShellNavigation,
    orgUnitContext: MutableState<OrgUnitContext> = remember { mutableStateOf(OrgUnitContext()) },
    transactionSuccessMessage: MutableState<String?> = remember { mutableStateOf(null) },
    transactionSuccessReceiptDownloading: MutableState<Boolean> = remember { mutableStateOf(false) },
    transactionSuccessPage: MutableState<TransactionSuccessPageState?> = remember { mutableStateOf(null) },
    selectedWalletId: MutableState<String?> = remember { mutableStateOf(null) },
) {
    // This destructures ShellNavigation by position into eight values. The order must match that
    // type's component functions, or routes and flags end up in the wrong names.
    val (selectedTab, payRoute, customerServiceRoute, businessServiceRoute, highlightedDealProductId, showNotifications, guideSteps, guides) = navigation
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val palette = walletPalette()
    // This flag is shared with the action sheet, which reads and sets it while a wallet action is
    // submitting.
    val walletActionSubmitting = remember { mutableStateOf(false) }
    // These three states are what the screen shows. Loads never write to them directly, only
    // through the check below.
    val selectedWalletTransactions = remember { mutableStateOf<List<TransactionView>>(emptyList()) }
    val selectedWalletTransactionsError = remember { mutableStateOf<String?>(null) }
    val selectedWalletTransactionsLoading = remember { mutableStateOf(false) }
    // Loads run side by side (a selection, a refresh after a payment); only the answer for the
    // wallet selected when it arrives is shown, so a slower earlier load cannot replace it.
    val loadWalletTransactions: (CustomerDashboard, String?) -> Unit = { snapshot, walletId ->
        val target = walletId ?: AppShellResolveWalletId(snapshot)
        if (target != null) {
            // The loading flag is set at once, before the coroutine runs. If no wallet id can be
            // resolved, nothing is launched and the flag is left unchanged.
            selectedWalletTransactionsLoading.value = true
            scope.launch {
                // Fresh states for each launch keep side-by-side loads from overwriting one
                // another's partial results.
                val transactions = mutableStateOf<List<TransactionView>>(emptyList())
                val error = mutableStateOf<String?>(null)
                val loading = mutableStateOf(true)
                loadSelectedWalletTransactions(dashboardRepository, target, transactions, snapshot, error, loading)
                // The target is compared with the selection at the moment the answer arrives. The
                // fallback is resolved from the latest dashboard, not the snapshot used for the
                // load. Example: select A, then B. If A's answer comes back after B's, A != B, so
                // it is dropped and B's list stays.
                if (target == (selectedWalletId.value ?: AppShellResolveWalletId(dashboard.value))) {
                    // All three values are copied together, so the list, the error and the loading
                    // flag always come from the same load.
                    selectedWalletTransactions.value = transactions.value
                    selectedWalletTransactionsError.value = error.value
                    selectedWalletTransactionsLoading.value = loading.value
                }
            }
        }
    }
    // Reading dashboard.value here subscribes this composable, so a new dashboard recomposes the
    // whole tab.
    val snapshot = dashboard.value
    val fallbackWalletId = AppShellResolveWalletId(snapshot)
    // Keyed on the snapshot, this effect reruns each time a new dashboard object is set. It
    // reloads transactions for the selected wallet, or, when none is selected, for the id resolved
    // from that snapshot.
    LaunchedEffect(snapshot) { snapshot?.let { loadWalletTransactions(it, selectedWalletId.value) } }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(stringResource(R.string.wallet_overview_title), style = MaterialTheme.typography.headlineSmall)
        // With no dashboard, the tab shows only a loading text and a retry button. return@Column
        // skips the rest of the column, and the sheet below also needs a snapshot.
        if (snapshot == null) {
            Text(stringResource(R.string.wallet_loading_title))
            // A new retry action is built on each click and invoked at once.
            TextButton(onClick = { RetryWalletsRefreshAction(analyticsTracker, scope, loadDashboard).invoke() }) {
                Text(stringResource(R.string.action_retry))
            }
            return@Column
        }
        // Until the customer picks a wallet, the fallback id decides which card is highlighted.
        val currentId = selectedWalletId.value ?: fallbackWalletId
        // A nickname saved on the device overrides the chip title. It is read from shared
        // preferences for each chip on every composition. A hidden balance shows a fixed mask
        // instead of the amount.
        val pages = snapshot.walletChips.map { chip ->
            WalletOverviewPage(
                id = chip.walletId,
                title = walletNickname(context, chip.walletId) ?: chip.title,
                amount = if (isBalanceVisible.value) money(chip.balance, chip.currency) else "••••",
                detail = chip.maskedAccountNumber.orEmpty(),
                badge = if (chip.isPrimary) stringResource(R.string.wallet_context_primary_badge) else chip.accountType.orEmpty(),
                isPrimary = chip.isPrimary,
            )
        }
        // A new handler is made on each composition around the same states, so a tap always acts
        // on the current states.
        val selectWallet = SelectWalletHandler(selectedWalletId, dashboard, loadWalletTransactions)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            pages.forEach { page ->
                val selected = page.id == currentId
                // The selected card gets the selected container and border colours, and every
                // other card gets the plain ones.
                Card(
                    modifier = Modifier.width(220.dp).clickable { selectWallet(page.id) },
                    colors = CardDefaults.cardColors(containerColor = if (selected) palette.chipSelectedContainer else palette.card),
                    border = BorderStroke(1.dp, if (selected) palette.chipSelectedBorder else palette.border),
                ) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(page.title, fontWeight = FontWeight.SemiBold)
                        Text(page.amount, style = MaterialTheme.typography.titleLarge)
                        Text(page.detail, color = palette.mutedText, style = MaterialTheme.typography.bodySmall)
                        // A non-primary wallet with no account type has a blank badge, so no badge
                        // line is drawn.
                        if (page.badge.isNotBlank()) Text(page.badge, color = palette.iconTint, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        Text(stringResource(R.string.wallet_actions_title), style = MaterialTheme.typography.titleMedium)
        // filter drops actions with enabled false rather than greying them out. The business app
        // therefore shows no create-wallet row. Each tap handler is given activeWalletAction, and
        // the sheet below shows whenever that state is non-null.
        listOf(
            WalletPrimaryAction(R.string.wallet_top_up, R.string.wallet_action_hint_top_up, Icons.Filled.Payments, onTap = TopUpWalletAction(activeWalletAction)),
            WalletPrimaryAction(R.string.wallet_transfer, R.string.wallet_action_hint_transfer, Icons.Filled.SwapHoriz, onTap = TransferWalletAction(activeWalletAction)),
            WalletPrimaryAction(R.string.wallet_new_wallet_action, R.string.wallet_create_sheet_subtitle, Icons.Filled.Add, enabled = !isBusinessApp, onTap = CreateWalletAction(activeWalletAction)),
            WalletPrimaryAction(R.string.wallet_rename_title, R.string.wallet_rename_hint, Icons.Filled.Edit, onTap = RenameWalletAction(activeWalletAction)),
        ).filter { it.enabled }.forEach { action ->
            Row(
                Modifier.fillMaxWidth().clickable { action.onTap() }.padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The icon is decorative, so it has no content description and the row's texts
                // carry the meaning.
                Icon(action.icon, contentDescription = null, tint = palette.iconTint)
                Column {
                    Text(stringResource(action.titleRes), fontWeight = FontWeight.SemiBold)
                    Text(stringResource(action.subtitleRes), color = palette.mutedText, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // Business links have subtitles, while customer links pass null and show a title only. The
        // link action constructors take the routes in different orders (for example,
        // customerServiceRoute comes right after payRoute for approvals but is first for savings).
        // Each argument list must follow its own constructor.
        val links = if (isBusinessApp) {
            listOf(
                Triple(R.string.wallet_org_approvals_link_title, R.string.wallet_org_approvals_link_subtitle, ApprovalsLinkAction(
                    isBusinessApp, canOpenBusinessSecureInbox, notice, businessServiceRoute, analyticsTracker, uiPreferencesStore,
                    guideSteps.pay, guideSteps.wallet, guideSteps.activity, guideSteps.profile, selectedTab, payRoute, customerServiceRoute,
                    highlightedDealProductId, showNotifications, guides.payStepName, guides.payVisible, guides.walletStepName,
                    guides.walletVisible, guides.activityStepName, guides.activityVisible, guides.profileStepName, guides.profileVisible,
                )),
                Triple(R.string.wallet_org_float_link_title, R.string.wallet_org_float_link_subtitle, AgentsLinkAction(
                    businessServiceRoute, analyticsTracker, isBusinessApp, uiPreferencesStore,
                    guideSteps.pay, guideSteps.wallet, guideSteps.activity, guideSteps.profile, selectedTab, payRoute, customerServiceRoute,
                    highlightedDealProductId, showNotifications, guides.payStepName, guides.payVisible, guides.walletStepName,
                    guides.walletVisible, guides.activityStepName, guides.activityVisible, guides.profileStepName, guides.profileVisible,
                )),
            )
        } else {
            listOf(
                Triple(R.string.wallet_savings_goals_title, null, SavingsLinkAction(
                    customerServiceRoute, analyticsTracker, isBusinessApp, uiPreferencesStore,
                    guideSteps.pay, guideSteps.wallet, guideSteps.activity, guideSteps.profile, selectedTab, payRoute,
                    highlightedDealProductId, businessServiceRoute, showNotifications, guides.payStepName, guides.payVisible, guides.walletStepName,
                    guides.walletVisible, guides.activityStepName, guides.activityVisible, guides.profileStepName, guides.profileVisible,
                )),
                Triple(R.string.wallet_contributions_title, null, ContributionsLinkAction(
                    customerServiceRoute, analyticsTracker, isBusinessApp, uiPreferencesStore,
                    guideSteps.pay, guideSteps.wallet, guideSteps.activity, guideSteps.profile, selectedTab, payRoute,
                    highlightedDealProductId, businessServiceRoute, showNotifications, guides.payStepName, guides.payVisible, guides.walletStepName,
                    guides.walletVisible, guides.activityStepName, guides.activityVisible, guides.profileStepName, guides.profileVisible,
                )),
            )
        }
        // Each Triple is destructured into a title resource, an optional subtitle resource and a
        // handler invoked on tap.
        links.forEach { (title, subtitle, open) ->
            Column(Modifier.fillMaxWidth().clickable { open.invoke() }.padding(vertical = 8.dp)) {
                Text(stringResource(title), fontWeight = FontWeight.SemiBold)
                subtitle?.let { Text(stringResource(it), color = palette.mutedText, style = MaterialTheme.typography.bodySmall) }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.wallet_recent_transactions_title), style = MaterialTheme.typography.titleMedium)
            // The view-all action is rebuilt on each composition from the same navigation and
            // guide states as the links above.
            val viewAll = WalletViewAllAction(
                analyticsTracker, isBusinessApp, uiPreferencesStore, guideSteps.pay, guideSteps.wallet, guideSteps.activity, guideSteps.profile,
                selectedTab, payRoute, customerServiceRoute, highlightedDealProductId, businessServiceRoute, showNotifications,
                guides.payStepName, guides.payVisible, guides.walletStepName, guides.walletVisible,
                guides.activityStepName, guides.activityVisible, guides.profileStepName, guides.profileVisible,
            )
            TextButton(onClick = { viewAll.invoke() }) { Text(stringResource(R.string.wallet_view_all_transactions)) }
        }
        // The error line does not hide the list, so an error and earlier transactions can show
        // together.
        selectedWalletTransactionsError.value?.let { Text(it, color = palette.danger) }
        val transactions = selectedWalletTransactions.value
        // The empty message needs both an empty list and no load in progress, so a first load
        // shows no misleading empty text. While a new load runs, the previous list stays on
        // screen.
        if (transactions.isEmpty() && !selectedWalletTransactionsLoading.value) {
            Text(stringResource(R.string.wallet_recent_transactions_empty), color = palette.mutedText)
        }
        // Each row gets the balance-visibility flag, so amounts there follow the same show/hide
        // toggle as the cards.
        transactions.forEach { tx -> TransactionRow(tx, isBalanceVisible.value) }
    }

    // The sheet needs both an active action and a dashboard. An action set while the dashboard is
    // null stays pending until a dashboard arrives.
    if (activeWalletAction.value != null && snapshot != null) {
        // This is null when the selected id is not among the chips, and the sheet then gets no
        // selected chip.
        val selectedChip = snapshot.walletChips.firstOrNull { it.walletId == (selectedWalletId.value ?: fallbackWalletId) }
        // The currency falls back from the selected chip to the balance, then the wallet, then
        // "SZL". The selected chip and the chip list are copied with device nicknames, so the
        // sheet names wallets the same way the cards do.
        val sheet = AppShellModalSheetContent(
            fallbackWalletId, isBusinessApp, businessDashboardRepository,
            selectedChip?.currency ?: snapshot.balance.currency ?: snapshot.wallet.currency ?: "SZL",
            selectedChip?.copy(title = walletNickname(context, selectedChip.walletId) ?: selectedChip.title),
            snapshot.walletChips.map { it.copy(title = walletNickname(context, it.walletId) ?: it.title) },
            activeWalletAction, snapshot, walletActionSubmitting, context, appSecuritySettings, onAuthorizeSensitiveAction,
            notice, scope, dashboardRepository, loadDashboard, selectedWalletId, dashboard, loadWalletTransactions,
            orgUnitContext, transactionSuccessMessage, transactionSuccessReceiptDownloading, transactionSuccessPage,
            analyticsTracker, selectedWalletTransactions, notificationsStore, notifications,
        )
        // Dismissing clears the active action, which removes the sheet on the next composition
        // because of the check above.
        ModalBottomSheet(onDismissRequest = { activeWalletAction.value = null }) {
            with(sheet) { invoke() }
        }
    }
}
