/*
 * Moves money between two wallets through the repository and reflects the outcome in Compose state
 * owned by the caller. On success it records a transaction notification, closes the action sheet
 * and posts a notice naming the destination wallet. It then refreshes the selected wallet's
 * transactions and reloads the dashboard. On failure it only posts an error notice. The submitting
 * flag is cleared at the end on both paths.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.submitWalletTransfer(
    repository: CustomerDashboardRepository,
    fromWalletId: String,
    toWalletId: String,
    normalizedAmount: String,
    reference: String,
    description: String,
    context: Context,
    amountLabel: String,
    loadDashboard: suspend (
        telemetrySurface: TelemetrySurface,
        loadSource: String,
        requestId: String,
    ) -> Unit,
    dashboard: MutableState<CustomerDashboard?>,
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
    activeWalletAction: MutableState<WalletActionSheet?>,
    notice: MutableState<String?>,
    loadWalletTransactions: (CustomerDashboard, String?) -> Unit,
    selectedWalletId: MutableState<String?>,
    walletActionSubmitting: MutableState<Boolean>,
) {
    // Any exception from the transfer becomes a failed Result instead of propagating, so the flag
    // reset at the end still runs.
    val result = runCatching {
        // Blank reference or description text is sent as null, so whitespace-only input counts as
        // not given.
        repository.transferBetweenWallets(
            fromWalletId = fromWalletId,
            toWalletId = toWalletId,
            amount = normalizedAmount,
            reference = reference.ifBlank { null },
            description = description.ifBlank { null },
        )
    }
    // The destination title comes from the current dashboard's wallet chips, matched by
    // toWalletId. If the dashboard is null or no chip matches, the localized unknown-wallet label
    // is used.
    result.onSuccess { transaction ->
        addTransactionNotification(
            context = context,
            notificationsStore = notificationsStore,
            notifications = notifications,
            category = context.getString(R.string.wallet_transfer),
            transaction = transaction,
            text = context.getString(
                R.string.wallet_transfer_success,
                amountLabel,
                dashboard.value?.walletChips?.firstOrNull { it.walletId == toWalletId }?.title
                    ?: context.getString(R.string.wallet_unknown_label),
            ),
        )
        activeWalletAction.value = null
        // The title lookup is repeated against the same dashboard value, so the notice shows the
        // same text as the notification.
        notice.value = context.getString(
            R.string.wallet_transfer_success,
            amountLabel,
            dashboard.value?.walletChips?.firstOrNull { it.walletId == toWalletId }?.title
                ?: context.getString(R.string.wallet_unknown_label),
        )
        // Transactions are refreshed for the currently selected wallet, which may be neither side
        // of the transfer. The step is skipped when no dashboard is loaded.
        dashboard.value?.let { snapshot ->
            loadWalletTransactions(snapshot, selectedWalletId.value)
        }
        // This call suspends, so the submitting flag below stays set until the dashboard reload
        // returns.
        loadDashboard(TelemetrySurface.WALLETS, "wallet_transfer", UUID.randomUUID().toString())
    }
    // A null error message becomes an empty string before sanitizing, with the generic retry text
    // as the fallback.
    result.onFailure { error ->
        notice.value = context.getString(
            R.string.wallet_action_failed,
            context.getString(R.string.wallet_transfer),
            sanitizeErrorMessage(context, error.message.orEmpty(), context.getString(R.string.error_try_again_moment)),
        )
    }
    // Reached after either branch, so the submit state is released whether the transfer succeeded
    // or failed.
    walletActionSubmitting.value = false
}
