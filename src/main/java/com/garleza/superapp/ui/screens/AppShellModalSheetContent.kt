/*
 * Renders the bottom-sheet body for whichever wallet action is currently open, choosing among
 * create, top-up, transfer and rename sheets or a short "unavailable" message. The class holds
 * references to screen-level state holders and services; on each composition it reads the current
 * action, resolves the target wallet, and builds a submit handler plus a dismiss callback for the
 * chosen sheet. The handlers get the same MutableState objects the screen reads (submitting flag,
 * notice, dashboard, selected wallet, active action), so their updates show up on the screen.
 * Closing a sheet goes through callbacks built from activeWalletAction, which this class also
 * reads to pick the branch.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.customer.DashboardWalletChip
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.security.AppSecuritySettings
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

/**
 * Owns none of the state it receives: every MutableState comes from the caller and is shared with
 * the handlers built below, so values are read at composition time rather than copied at
 * construction.
 */
internal class AppShellModalSheetContent(
    private val fallbackWalletId: String?,
    private val isBusinessApp: Boolean,
    private val businessDashboardRepository: BusinessDashboardRepository?,
    private val selectedCurrency: String,
    private val selectedWallet: DashboardWalletChip?,
    private val walletChips: List<DashboardWalletChip>,
    private val activeWalletAction: MutableState<WalletActionSheet?>,
    private val snapshot: CustomerDashboard,
    private val walletActionSubmitting: MutableState<Boolean>,
    private val context: Context,
    private val appSecuritySettings: AppSecuritySettings,
    private val onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    private val notice: MutableState<String?>,
    private val scope: CoroutineScope,
    private val dashboardRepository: CustomerDashboardRepository,
    private val loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    private val selectedWalletId: MutableState<String?>,
    private val dashboard: MutableState<CustomerDashboard?>,
    private val loadWalletTransactions: (CustomerDashboard, String?) -> Unit,
    private val orgUnitContext: MutableState<OrgUnitContext>,
    private val transactionSuccessMessage: MutableState<String?>,
    private val transactionSuccessReceiptDownloading: MutableState<Boolean>,
    private val transactionSuccessPage: MutableState<TransactionSuccessPageState?>,
    private val analyticsTracker: AnalyticsTracker,
    private val selectedWalletTransactions: MutableState<List<TransactionView>>,
    private val notificationsStore: InAppNotificationsStore,
    private val notifications: MutableState<List<InAppNotification>>,
) {
    // Declared as a member extension on ColumnScope, so it can only be called where both this
    // instance and a ColumnScope receiver are in scope, letting the sheets lay out as column
    // children.
    @Composable
    operator fun ColumnScope.invoke() {
        // Reading the value once gives the when a single snapshot to branch on; because the read
        // happens during composition, a change to the active action triggers recomposition and a
        // switch of sheets.
        val activeAction = activeWalletAction.value
        when (activeAction) {
            WalletActionSheet.CREATE_WALLET -> {
                // Wallet types the customer already holds, without the primary and savings-goal types
                val existingWalletTypes = snapshot.wallet.accountType
                    ?.trim()
                    ?.takeIf(String::isNotBlank)
                    ?.let(::listOf)
                    .orEmpty() + walletChips.mapNotNull { it.accountType?.trim()?.takeIf(String::isNotBlank) }
                // Filtering and de-duplication run on the combined list. Example: snapshot type "
                // PRIMARY " and chip types "Savings", "savings", "SAVINGS_GOAL" give PRIMARY,
                // Savings, savings, SAVINGS_GOAL; the filter leaves Savings, savings; distinctBy
                // on the English uppercase form keeps only the first, "Savings". A fixed
                // Locale.ENGLISH keeps the uppercase key from depending on the device locale.
                val existingWalletTypesList = existingWalletTypes
                    .filterNot { it.equals("PRIMARY", ignoreCase = true) || it.equals("SAVINGS_GOAL", ignoreCase = true) }
                    .distinctBy { it.uppercase(Locale.ENGLISH) }
                val isSubmitting = walletActionSubmitting.value
                // The handler is rebuilt on every recomposition with the current state holders,
                // while the dismiss callback below is remembered.
                val onSubmit = WalletCreateHandler(
                    context = context,
                    appSecuritySettings = appSecuritySettings,
                    onAuthorizeSensitiveAction = onAuthorizeSensitiveAction,
                    notice = notice,
                    scope = scope,
                    walletActionSubmitting = walletActionSubmitting,
                    dashboardRepository = dashboardRepository,
                    loadDashboard = loadDashboard,
                    selectedWalletId = selectedWalletId,
                    dashboard = dashboard,
                    loadWalletTransactions = loadWalletTransactions,
                    activeWalletAction = activeWalletAction,
                )
                // remember with no keys keeps the first callback created at this call site, so it
                // stays bound to the activeWalletAction it was created with, even across
                // recompositions.
                val onDismissRequest = remember { closeCreateWalletSheet(activeWalletAction) }
                WalletCreateWalletSheet(
                    existingWalletTypes = existingWalletTypesList,
                    isSubmitting = isSubmitting,
                    onSubmit = onSubmit,
                    onDismissRequest = onDismissRequest,
                )
            }

            WalletActionSheet.TOP_UP -> {
                // The selected wallet wins; fallbackWalletId is used only when nothing is
                // selected. When both are null, the generic "no wallet" message is shown instead
                // of a sheet.
                val targetWalletId = selectedWalletId.value ?: fallbackWalletId
                if (targetWalletId == null) {
                    val message = stringResource(R.string.wallet_no_wallet_for_action)
                    val onDismissRequest = remember { closeWalletUnavailableMessage(activeWalletAction) }
                    ActionUnavailableMessage(
                        message = message,
                        onDismissRequest = onDismissRequest,
                    )
                } else if (isBusinessApp) {
                    // In the business app the wallet id is parsed as an org-unit id. Example: "42"
                    // becomes 42 and matches the unit whose unitId is 42; a non-numeric id such as
                    // "abc" or an id with no matching unit yields null.
                    val businessOrgUnit = targetWalletId.toIntOrNull()?.let { orgUnitId ->
                        orgUnitContext.value.allUnits.firstOrNull { it.unitId == orgUnitId }
                    }
                    val repository = businessDashboardRepository
                    // Either a missing unit or a missing business repository leads to the same
                    // unavailable message, so the business sheet only opens when both are
                    // non-null.
                    if (businessOrgUnit == null || repository == null) {
                        val message = stringResource(R.string.business_float_top_up_unavailable)
                        val onDismissRequest = remember { closeBusinessTopUpUnavailableMessage(activeWalletAction) }
                        ActionUnavailableMessage(
                            message = message,
                            onDismissRequest = onDismissRequest,
                        )
                    } else {
                        val allUnits = orgUnitContext.value.allUnits
                        // Source units are computed from the full unit list and the target's id on
                        // every composition; the sheet receives only this computed list, not
                        // allUnits.
                        val availableSources =
                            eligibleBusinessFloatOrganizationSources(
                                allUnits = allUnits,
                                targetUnitId = businessOrgUnit.unitId,
                            )
                        val currency = selectedCurrency
                        val isSubmitting = walletActionSubmitting.value
                        // The smart-cast unit and the non-null repository copy are passed in, so
                        // the handler never has to deal with a missing repository.
                        val onSubmit = BusinessFloatTopUpHandler(
                            targetUnit = businessOrgUnit,
                            businessDashboardRepository = repository,
                            context = context,
                            appSecuritySettings = appSecuritySettings,
                            onAuthorizeSensitiveAction = onAuthorizeSensitiveAction,
                            notice = notice,
                            orgUnitContext = orgUnitContext,
                            dashboard = dashboard,
                            scope = scope,
                            walletActionSubmitting = walletActionSubmitting,
                            activeWalletAction = activeWalletAction,
                            isBusinessApp = isBusinessApp,
                            transactionSuccessMessage = transactionSuccessMessage,
                            transactionSuccessReceiptDownloading = transactionSuccessReceiptDownloading,
                            transactionSuccessPage = transactionSuccessPage,
                            analyticsTracker = analyticsTracker,
                            loadDashboard = loadDashboard,
                        )
                        val onDismissRequest = remember { closeBusinessFloatTopUpSheet(activeWalletAction) }
                        BusinessFloatTopUpSheet(
                            targetUnit = businessOrgUnit,
                            repository = repository,
                            availableSources = availableSources,
                            currency = currency,
                            isSubmitting = isSubmitting,
                            onSubmit = onSubmit,
                            onDismissRequest = onDismissRequest,
                        )
                    }
                } else {
                    // The personal top-up path; when no wallet chip is selected the title falls
                    // back to the primary-wallet name resource.
                    val walletTitle = selectedWallet?.title ?: stringResource(R.string.wallet_primary_name)
                    val currency = selectedCurrency
                    val isSubmitting = walletActionSubmitting.value
                    // The handler gets the resolved id, so a top-up made with no selection goes to
                    // fallbackWalletId.
                    val onSubmit = WalletTopUpSubmit(
                        targetWalletId = targetWalletId,
                        context = context,
                        appSecuritySettings = appSecuritySettings,
                        onAuthorizeSensitiveAction = onAuthorizeSensitiveAction,
                        noticeState = notice,
                        selectedWalletTransactionsState = selectedWalletTransactions,
                        dashboardState = dashboard,
                        selectedWalletIdState = selectedWalletId,
                        scope = scope,
                        walletActionSubmittingState = walletActionSubmitting,
                        dashboardRepository = dashboardRepository,
                        loadDashboard = loadDashboard,
                        notificationsStore = notificationsStore,
                        notificationsState = notifications,
                        activeWalletActionState = activeWalletAction,
                        loadWalletTransactions = loadWalletTransactions,
                    )
                    val onDismissRequest = remember { closeWalletTopUpSheet(activeWalletAction) }
                    WalletTopUpSheet(
                        walletTitle = walletTitle,
                        currency = currency,
                        isSubmitting = isSubmitting,
                        onSubmit = onSubmit,
                        onDismissRequest = onDismissRequest,
                    )
                }
            }

            WalletActionSheet.TRANSFER -> {
                val targetWalletId = selectedWalletId.value ?: fallbackWalletId
                // Transfer needs at least two wallet chips and a resolved source id. Example: with
                // one chip the message is shown even if a wallet is selected.
                if (walletChips.size < 2 || targetWalletId == null) {
                    val message = stringResource(R.string.wallet_transfer_requires_more_wallets)
                    val onDismissRequest = remember { closeTransferUnavailableMessage(activeWalletAction) }
                    ActionUnavailableMessage(
                        message = message,
                        onDismissRequest = onDismissRequest,
                    )
                } else {
                    val fromWalletId = targetWalletId
                    // The default recipient is the first chip whose id differs from the source.
                    // Example: chips A, B, C with source B give A. If no chip differs, the default
                    // falls back to the source id itself.
                    val recipientWallet =
                        walletChips.firstOrNull { it.walletId != fromWalletId }
                    val defaultToId = recipientWallet?.walletId ?: targetWalletId
                    val currency = selectedCurrency
                    val isSubmitting = walletActionSubmitting.value
                    // Unlike top-up, this handler is not given a wallet id; source and default
                    // recipient go only to the sheet, which passes the choice on submit.
                    val onSubmit = WalletTransferSubmit(
                        context = context,
                        appSecuritySettings = appSecuritySettings,
                        onAuthorizeSensitiveAction = onAuthorizeSensitiveAction,
                        noticeState = notice,
                        selectedWalletTransactionsState = selectedWalletTransactions,
                        dashboardState = dashboard,
                        selectedWalletIdState = selectedWalletId,
                        scope = scope,
                        walletActionSubmittingState = walletActionSubmitting,
                        dashboardRepository = dashboardRepository,
                        loadDashboard = loadDashboard,
                        notificationsStore = notificationsStore,
                        notificationsState = notifications,
                        activeWalletActionState = activeWalletAction,
                        loadWalletTransactions = loadWalletTransactions,
                    )
                    val onDismissRequest = remember { closeWalletTransferSheet(activeWalletAction) }
                    WalletTransferSheet(
                        wallets = walletChips,
                        fromWalletId = fromWalletId,
                        defaultToWalletId = defaultToId,
                        currency = currency,
                        isSubmitting = isSubmitting,
                        onSubmit = onSubmit,
                        onDismissRequest = onDismissRequest,
                    )
                }
            }

            WalletActionSheet.RENAME -> {
                // A null id shows the unavailable message, as the other actions do; an id that
                // matches no chip still opens the sheet, with an empty current name.
                val selectedId = selectedWalletId.value ?: fallbackWalletId
                if (selectedId == null) {
                    val onDismissRequest = remember { closeWalletUnavailableMessage(activeWalletAction) }
                    ActionUnavailableMessage(
                        message = stringResource(R.string.wallet_no_wallet_for_action),
                        onDismissRequest = onDismissRequest,
                    )
                    // Returning here leaves invoke entirely; this is equivalent to ending the
                    // branch only because nothing follows the when.
                    return
                }
                val selectedChip =
                    walletChips.firstOrNull { it.walletId == selectedId }
                val targetWalletId = selectedId
                // An id with no matching chip gives an empty current name rather than a resource
                // fallback, unlike the top-up title.
                val currentName = selectedChip?.title ?: ""
                // Rename uses a smaller handler: it is given no submitting flag or repository, and
                // refreshes the screen through loadDashboard.
                val onSubmit = WalletRenameHandler(
                    context = context,
                    walletId = targetWalletId,
                    notice = notice,
                    activeWalletAction = activeWalletAction,
                    analyticsTracker = analyticsTracker,
                    scope = scope,
                    loadDashboard = loadDashboard,
                )
                val onDismissRequest = remember { closeWalletRenameSheet(activeWalletAction) }
                WalletRenameSheet(
                    currentName = currentName,
                    onSubmit = onSubmit,
                    onDismissRequest = onDismissRequest,
                )
            }

            // With no active action nothing is rendered; the else branch also renders nothing for
            // any other WalletActionSheet value.
            null -> Unit

            else -> Unit
        }
    }
}
