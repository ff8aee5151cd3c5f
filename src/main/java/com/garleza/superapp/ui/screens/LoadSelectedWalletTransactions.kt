/*
 * Requests transactions for one wallet with the argument 25 and publishes the result into Compose
 * state. On failure it falls back to the dashboard's list and records the error.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository

internal suspend fun loadSelectedWalletTransactions(
    repository: CustomerDashboardRepository,
    targetWalletId: String,
    selectedWalletTransactionsState: MutableState<List<TransactionView>>,
    currentDashboard: CustomerDashboard?,
    selectedWalletTransactionsErrorState: MutableState<String?>,
    selectedWalletTransactionsLoadingState: MutableState<Boolean>
) {
    // runCatching catches any Throwable, so both outcomes fall through to the loading reset below.
    runCatching { repository.loadWalletTransactions(targetWalletId, 25) }.onSuccess { walletTransactions ->
        selectedWalletTransactionsState.value = walletTransactions
    }.onFailure { throwable ->
        selectedWalletTransactionsState.value = currentDashboard?.transactions.orEmpty()
        // Success never clears this, so a stale message persists unless reset elsewhere.
        selectedWalletTransactionsErrorState.value = throwable.message
    }
    selectedWalletTransactionsLoadingState.value = false
}
