/*
 * Creates a new wallet through the repository and updates the wallet screen state from the
 * outcome. On success it selects the new wallet and loads its transactions when a dashboard is
 * present. It then closes the action sheet, posts a success notice and reloads the dashboard with
 * a WALLETS telemetry context. On failure it posts a sanitized error notice. The submitting flag
 * is cleared afterwards in both cases.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import java.util.UUID

internal class WalletCreateSubmission(
    private val repository: CustomerDashboardRepository,
    private val normalizedName: String,
    private val description: String,
    private val currency: String,
    private val accountType: String,
    private val context: Context,
    private val loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    private val selectedWalletIdState: MutableState<String?>,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val loadWalletTransactions: (CustomerDashboard, String) -> Unit,
    private val activeWalletActionState: MutableState<WalletActionSheet?>,
    private val noticeState: MutableState<String?>,
    private val walletActionSubmittingState: MutableState<Boolean>
) {
    suspend fun submit() {
        runCatching {
            // A blank description or account type is sent as null, and a blank currency is
            // replaced by a fixed default code.
            repository.createWallet(
                name = normalizedName,
                description = description.takeIf { it.isNotBlank() },
                currency = currency.takeIf { it.isNotBlank() } ?: "E",
                accountType = accountType.takeIf { it.isNotBlank() }
            )
        }.onSuccess { wallet ->
            wallet.id?.let {
                // The selection and transaction load happen only when the server returns an id;
                // without one, the previous selection stays.
                selectedWalletIdState.value = it
                // Transactions load against the dashboard held before the refresh below, and are
                // skipped if no dashboard has loaded yet.
                dashboardState.value?.let { dashboard -> loadWalletTransactions(dashboard, it) }
            }
            activeWalletActionState.value = null
            // The name from the server is preferred, falling back to the submitted name.
            noticeState.value = context.getString(
                R.string.wallet_create_success,
                wallet.name ?: normalizedName
            )
            // A fresh random UUID is generated on each call, so every reload gets a distinct
            // identifier.
            loadDashboard(
                TelemetrySurface.WALLETS,
                "wallet_create",
                UUID.randomUUID().toString()
            )
        }.onFailure { throwable ->
            noticeState.value = context.getString(
                R.string.wallet_action_failed,
                context.getString(R.string.wallet_action_create),
                sanitizeErrorMessage(context, throwable.message.orEmpty(), context.getString(R.string.error_try_again_moment))
            )
        }
        // Runs after either outcome, re-enabling the wallet action.
        walletActionSubmittingState.value = false
    }
}
