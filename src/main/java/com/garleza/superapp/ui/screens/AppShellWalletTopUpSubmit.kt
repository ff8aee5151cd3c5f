/*
 * Submits a wallet top-up through the repository and reflects the outcome in Compose state owned
 * by the caller. On success it records a transaction notification, closes the action sheet, posts
 * a success notice, refreshes the selected wallet's transactions and then reloads the dashboard.
 * On failure it only posts an error notice. The submitting flag is cleared at the end on both
 * paths.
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

internal suspend fun CoroutineScope.submitWalletTopUp(
    repository: CustomerDashboardRepository,
    walletId: String,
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
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
    activeWalletAction: MutableState<WalletActionSheet?>,
    notice: MutableState<String?>,
    dashboard: MutableState<CustomerDashboard?>,
    loadWalletTransactions: (CustomerDashboard, String?) -> Unit,
    selectedWalletId: MutableState<String?>,
    walletActionSubmitting: MutableState<Boolean>,
) {
    // Any exception from the repository call becomes a failed Result instead of propagating, so
    // the flag reset at the end still runs.
    val result = runCatching {
        // Blank reference or description text, such as "" or "   ", is sent as null so the
        // repository treats it as absent.
        repository.topUpWallet(
            walletId = walletId,
            amount = normalizedAmount,
            reference = reference.ifBlank { null },
            description = description.ifBlank { null },
        )
    }
    result.onSuccess { transaction ->
        addTransactionNotification(
            context = context,
            notificationsStore = notificationsStore,
            notifications = notifications,
            category = context.getString(R.string.wallet_top_up),
            transaction = transaction,
            text = context.getString(R.string.wallet_top_up_success, amountLabel),
        )
        activeWalletAction.value = null
        notice.value = context.getString(R.string.wallet_top_up_success, amountLabel)
        // Transactions are refreshed only when a dashboard snapshot is already loaded; with a null
        // dashboard this step is skipped.
        dashboard.value?.let { snapshot ->
            loadWalletTransactions(snapshot, selectedWalletId.value)
        }
        // A fresh random request id goes with each reload, and because this call suspends, the
        // submitting flag stays set until the reload returns.
        loadDashboard(TelemetrySurface.WALLETS, "wallet_top_up", UUID.randomUUID().toString())
    }
    // A null error message becomes an empty string, and sanitizeErrorMessage receives the generic
    // retry text as its fallback.
    result.onFailure { error ->
        notice.value = context.getString(
            R.string.wallet_action_failed,
            context.getString(R.string.wallet_top_up),
            sanitizeErrorMessage(context, error.message.orEmpty(), context.getString(R.string.error_try_again_moment)),
        )
    }
    // Reached after either branch, so the submit button state is released whether the top-up
    // succeeded or failed.
    walletActionSubmitting.value = false
}
