/*
 * Runs the wallet actions behind the wallet tab: choosing a wallet, checking an amount, the
 * step-up gate, and creating, topping up or transferring between wallets. Each outer submit checks
 * its input first and stops with a message in the notice state when a check fails. Otherwise it
 * passes to authorizeWalletAction, which asks the caller's step-up callback to confirm a prompt.
 * Only after approval is the submitting flag set to true and a coroutine launched in the given
 * scope to run the inner submission. All screen state is shared through the MutableState objects
 * the caller passes in. The close helpers at the end only build dismiss handlers for the active
 * action sheet.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.security.AppSecuritySettings
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Stores the chosen wallet and loads its transactions when a dashboard is present. */
internal fun onSelectWallet(
    selectedWalletIdState: MutableState<String?>,
    dashboardState: MutableState<CustomerDashboard?>,
    loadWalletTransactions: (CustomerDashboard, String) -> Unit,
    walletId: String,
) {
    // The id is stored before any load starts, because WalletTab shows a load's result only if its
    // wallet is still the selected one when the answer arrives.
    selectedWalletIdState.value = walletId
    // With no dashboard loaded yet, only the selection is kept and nothing is fetched. WalletTab's
    // effect on the dashboard snapshot loads transactions for this stored id once a dashboard
    // arrives.
    dashboardState.value?.let { loadWalletTransactions(it, walletId) }
}

/** A positive amount with two decimals ("50" -> "50.00"), or null when the text is not one. */
internal fun normalizeWalletAmount(raw: String): String? =
    raw.trim().replace(",", "").toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)
        ?.takeIf { it > BigDecimal.ZERO }?.toPlainString()

/**
 * The step-up gate shared by the wallet actions: without a service PIN only a notice is shown;
 * otherwise [onApproved] runs once the customer confirms [details].
 */
internal fun authorizeWalletAction(
    context: Context,
    appSecuritySettings: AppSecuritySettings,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    notice: MutableState<String?>,
    actionTitle: String,
    details: String,
    onApproved: () -> Unit,
) {
    // Without a service PIN there is nothing to confirm against, so only the notice is set and
    // onApproved never runs.
    if (!appSecuritySettings.hasServicePin) {
        notice.value = context.getString(R.string.stepup_requires_pin_notice)
        return
    }
    // The prompt is the formatted confirm line, then a newline, then the details. onApproved is
    // handed on unchanged and runs only if the callback calls it.
    onAuthorizeSensitiveAction(context.getString(R.string.stepup_prompt_confirm, actionTitle) + "\n" + details, onApproved)
}

/** Validates the create form, asks for step-up, then runs [WalletCreateSubmission]. */
internal fun submitWalletCreate(
    context: Context,
    appSecuritySettings: AppSecuritySettings,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    notice: MutableState<String?>,
    scope: CoroutineScope,
    walletActionSubmitting: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    selectedWalletId: MutableState<String?>,
    dashboard: MutableState<CustomerDashboard?>,
    loadWalletTransactions: (CustomerDashboard, String) -> Unit,
    activeWalletAction: MutableState<WalletActionSheet?>,
    name: String,
    description: String,
    accountType: String,
    currency: String,
) {
    // Trimming first means a name made only of spaces counts as empty.
    val normalizedName = name.trim()
    // The name is checked before the step-up prompt, so the customer is never asked to confirm a
    // form that is already known to be invalid.
    if (normalizedName.isEmpty()) {
        notice.value = context.getString(R.string.wallet_create_name_required)
        return
    }
    // The trimmed name is the only detail shown in the confirmation prompt.
    authorizeWalletAction(context, appSecuritySettings, onAuthorizeSensitiveAction, notice, context.getString(R.string.wallet_action_create), normalizedName) {
        // The flag is set as soon as approval is given, before the coroutine starts. Resetting it
        // is left to WalletCreateSubmission, which receives the same state.
        walletActionSubmitting.value = true
        scope.launch {
            // The description and account type are trimmed here, but the currency is passed
            // through exactly as given.
            WalletCreateSubmission(
                dashboardRepository, normalizedName, description.trim(), currency, accountType.trim(), context, loadDashboard,
                selectedWalletId, dashboard, loadWalletTransactions, activeWalletAction, notice, walletActionSubmitting,
            ).submit()
        }
    }
}

/** Outer top-up: checks the amount, asks for step-up, then runs the inner submit in [scope]. */
internal fun submitWalletTopUp(
    context: Context,
    appSecuritySettings: AppSecuritySettings,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    noticeState: MutableState<String?>,
    selectedWalletTransactionsState: MutableState<List<TransactionView>>,
    dashboardState: MutableState<CustomerDashboard?>,
    selectedWalletIdState: MutableState<String?>,
    scope: CoroutineScope,
    walletActionSubmittingState: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    loadDashboard: suspend (TelemetrySurface, String?, String?) -> Unit,
    notificationsStore: InAppNotificationsStore,
    notificationsState: MutableState<List<InAppNotification>>,
    activeWalletActionState: MutableState<WalletActionSheet?>,
    loadWalletTransactions: (CustomerDashboard, String?) -> Unit,
    targetWalletId: String,
    amount: String,
    reference: String,
    description: String,
) {
    // For a top-up, the prompt details are just the amount label (the `{ it }` lambda). The inner
    // submitWalletTopUp call is a different overload with its own parameter list, not a recursive
    // call. loadDashboard is wrapped in a lambda so it matches the type that overload expects.
    authorizeWalletAmount(
        context, appSecuritySettings, onAuthorizeSensitiveAction, noticeState, dashboardState, scope, walletActionSubmittingState,
        R.string.wallet_top_up, amount, { it },
    ) { normalizedAmount, amountLabel ->
        submitWalletTopUp(
            dashboardRepository, targetWalletId, normalizedAmount, reference.trim(), description.trim(), context, amountLabel,
            { surface, source, requestId -> loadDashboard(surface, source, requestId) }, notificationsStore, notificationsState,
            activeWalletActionState, noticeState, dashboardState, loadWalletTransactions, selectedWalletIdState, walletActionSubmittingState,
        )
    }
}

/** Outer transfer between own wallets: checks the pair and amount, asks for step-up, then submits. */
internal fun submitWalletTransfer(
    context: Context,
    appSecuritySettings: AppSecuritySettings,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    noticeState: MutableState<String?>,
    selectedWalletTransactionsState: MutableState<List<TransactionView>>,
    dashboardState: MutableState<CustomerDashboard?>,
    selectedWalletIdState: MutableState<String?>,
    scope: CoroutineScope,
    walletActionSubmittingState: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    loadDashboard: suspend (TelemetrySurface, String?, String?) -> Unit,
    notificationsStore: InAppNotificationsStore,
    notificationsState: MutableState<List<InAppNotification>>,
    activeWalletActionState: MutableState<WalletActionSheet?>,
    loadWalletTransactions: (CustomerDashboard, String?) -> Unit,
    fromWalletId: String,
    toWalletId: String,
    amount: String,
    reference: String,
    description: String,
) {
    // This check runs before the amount check. If the wallets are the same and the amount is also
    // invalid, only the same-wallet notice is shown.
    if (fromWalletId == toWalletId) {
        noticeState.value = context.getString(R.string.wallet_transfer_same_wallet)
        return
    }
    // The destination name is the server's chip title from the dashboard as it is now, not a
    // device nickname. A null dashboard, or a wallet id that is not among the chips, falls back to
    // the unknown-wallet label.
    authorizeWalletAmount(
        context, appSecuritySettings, onAuthorizeSensitiveAction, noticeState, dashboardState, scope, walletActionSubmittingState,
        R.string.wallet_transfer, amount,
        { amountLabel ->
            val destination = dashboardState.value?.walletChips?.firstOrNull { it.walletId == toWalletId }?.title
                ?: context.getString(R.string.wallet_unknown_label)
            // Gives the prompt detail line, built from the amount label and the destination name,
            // e.g. the label for "50.00" and the target chip's title.
            context.getString(R.string.stepup_prompt_details, amountLabel, destination)
        },
    ) { normalizedAmount, amountLabel ->
        submitWalletTransfer(
            dashboardRepository, fromWalletId, toWalletId, normalizedAmount, reference.trim(), description.trim(), context, amountLabel,
            { surface, source, requestId -> loadDashboard(surface, source, requestId) }, dashboardState, notificationsStore,
            notificationsState, activeWalletActionState, noticeState, loadWalletTransactions, selectedWalletIdState, walletActionSubmittingState,
        )
    }
}

/**
 * Shared by the outer top-up and transfer: checks [amount] (a failure names [actionTitleRes]), asks for step-up with the
 * [details] of the amount's label, then runs [submit] with the normalized amount and its label in [scope].
 */
private fun authorizeWalletAmount(
    context: Context,
    appSecuritySettings: AppSecuritySettings,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    noticeState: MutableState<String?>,
    dashboardState: MutableState<CustomerDashboard?>,
    scope: CoroutineScope,
    walletActionSubmittingState: MutableState<Boolean>,
    actionTitleRes: Int,
    amount: String,
    details: (String) -> String,
    submit: suspend CoroutineScope.(normalizedAmount: String, amountLabel: String) -> Unit,
) {
    // The amount is checked before any prompt. Text that is not a positive number (e.g. "abc", "0"
    // or "-5") sets a notice naming the action and asking for a valid amount, and the function
    // returns.
    val normalizedAmount = normalizeWalletAmount(amount) ?: run {
        noticeState.value = context.getString(R.string.wallet_action_failed, context.getString(actionTitleRes), context.getString(R.string.payment_enter_valid_amount))
        return
    }
    // The label uses the dashboard's currency at check time, and it is the same label passed to
    // submit.
    val amountLabel = walletAmountLabel(dashboardState.value, normalizedAmount)
    // The details text is built from the label only once the amount has passed the check, so a
    // prompt always shows a normalized amount.
    authorizeWalletAction(context, appSecuritySettings, onAuthorizeSensitiveAction, noticeState, context.getString(actionTitleRes), details(amountLabel)) {
        // The flag is set before launch, while the coroutine may not have started yet. Clearing it
        // is up to submit, which receives the same state only through the closures its callers
        // pass.
        walletActionSubmittingState.value = true
        // submit runs with the launched coroutine as its receiver, so it suspends inside the given
        // scope's lifetime.
        scope.launch { submit(normalizedAmount, amountLabel) }
    }
}

/**
 * The currency is the balance's if present, else the wallet's, else "SZL". With no dashboard at
 * all, "50.00" is formatted with "SZL".
 */
private fun walletAmountLabel(dashboard: CustomerDashboard?, amount: String): String =
    money(amount, dashboard?.balance?.currency ?: dashboard?.wallet?.currency ?: "SZL")

/** The nickname a wallet was given on this device (see [WalletRenameHandler]), or null. */
internal fun walletNickname(context: Context, walletId: String): String? =
    context.getSharedPreferences("emali2_wallet_nicknames", Context.MODE_PRIVATE)
        .getString("wallet_nickname_$walletId", null)?.takeIf { it.isNotBlank() }

/**
 * Each close helper only builds a handler object typed as `() -> Unit`. The sheet state is not
 * touched until the returned handler is invoked. Each helper wraps its own handler class around
 * the same activeWalletAction state.
 */
internal fun closeCreateWalletSheet(activeWalletAction: MutableState<WalletActionSheet?>): () -> Unit = ClearWalletActionSheet(activeWalletAction)
internal fun closeWalletUnavailableMessage(activeWalletAction: MutableState<WalletActionSheet?>): () -> Unit = ClearWalletActionSheetOnUnavailableMessage(activeWalletAction)
internal fun closeBusinessTopUpUnavailableMessage(activeWalletAction: MutableState<WalletActionSheet?>): () -> Unit = ClearWalletActionSheetOnBusinessTopUpUnavailable(activeWalletAction)
internal fun closeBusinessFloatTopUpSheet(activeWalletAction: MutableState<WalletActionSheet?>): () -> Unit = ClearWalletActionSheetOnBusinessFloatTopUpDismiss(activeWalletAction)
internal fun closeWalletTopUpSheet(activeWalletAction: MutableState<WalletActionSheet?>): () -> Unit = ClearWalletActionSheetOnTopUpDismiss(activeWalletAction)
internal fun closeTransferUnavailableMessage(activeWalletAction: MutableState<WalletActionSheet?>): () -> Unit = ClearWalletActionSheetOnTransferUnavailable(activeWalletAction)
internal fun closeWalletTransferSheet(activeWalletAction: MutableState<WalletActionSheet?>): () -> Unit = ClearWalletActionSheetOnTransferDismiss(activeWalletAction)
internal fun closeWalletRenameSheet(activeWalletAction: MutableState<WalletActionSheet?>): () -> Unit = ClearWalletActionSheetOnRenameDismiss(activeWalletAction)
