/*
 * Sends a contribution for the given wallet using the trimmed amount and note fields and the
 * selected source wallet id, then reports the outcome through the shared UI states. On success it
 * shows the receipt number, or "-" when there is none, clears the selection and refreshes the
 * wallet list in the given scope. Any thrown failure becomes an error message instead.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.GroupWalletView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope

internal suspend fun submitContribution(
    repository: CustomerDashboardRepository,
    wallet: GroupWalletView,
    contributeAmount: MutableState<String>,
    contributeNote: MutableState<String>,
    selectedWalletId: MutableState<String>,
    message: MutableState<String?>,
    selectedWallet: MutableState<GroupWalletView?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    wallets: MutableState<List<GroupWalletView>>,
) {
    runCatching {
        repository.contributeGroupWallet(
            walletId = wallet.id.orEmpty(),
            amount = contributeAmount.value.trim(),
            note = contributeNote.value.trim().ifBlank { null },
            sourceWalletId = selectedWalletId.value,
        )
    }.onSuccess { response ->
        message.value = "Contribution submitted. Receipt ${response.receiptNumber ?: "-"}"
        selectedWallet.value = null
        scope.refreshGroupWallets(loading, error, repository, wallets)
    }.onFailure { failure ->
        error.value = failure.message ?: "Failed to contribute."
    }
}
