/*
 * Adapter that turns the wallet transfer form's five text inputs into a call to
 * submitWalletTransfer. Unlike the top-up adapter, no wallet is fixed at construction: both the
 * source and destination wallet ids arrive with each call, alongside the amount, reference and
 * description. The captured context, security settings, authorization hook, scope, repository,
 * loaders, notification store and UI state holders are forwarded unchanged, and the amount stays
 * raw text.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.security.AppSecuritySettings
import kotlinx.coroutines.CoroutineScope

internal class WalletTransferSubmit(
    private val context: Context,
    private val appSecuritySettings: AppSecuritySettings,
    private val onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    private val noticeState: MutableState<String?>,
    private val selectedWalletTransactionsState: MutableState<List<TransactionView>>,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val selectedWalletIdState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val walletActionSubmittingState: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val loadDashboard: suspend (TelemetrySurface, String?, String?) -> Unit,
    private val notificationsStore: InAppNotificationsStore,
    private val notificationsState: MutableState<List<InAppNotification>>,
    private val activeWalletActionState: MutableState<WalletActionSheet?>,
    private val loadWalletTransactions: (CustomerDashboard, String?) -> Unit,
) : (String, String, String, String, String) -> Unit {
    /**
     * The class implements a five-String function type, so a caller can pass it directly to a form
     * that expects a callback of that shape.
     */
    override fun invoke(fromWalletId: String, toWalletId: String, amount: String, reference: String, description: String) {
        // fromWalletId and toWalletId are both Strings. Swapping them, or any of the five Strings,
        // still compiles but hands the wrong values to submitWalletTransfer.
        submitWalletTransfer(
            context,
            appSecuritySettings,
            onAuthorizeSensitiveAction,
            noticeState,
            selectedWalletTransactionsState,
            dashboardState,
            selectedWalletIdState,
            scope,
            walletActionSubmittingState,
            dashboardRepository,
            loadDashboard,
            notificationsStore,
            notificationsState,
            activeWalletActionState,
            loadWalletTransactions,
            fromWalletId,
            toWalletId,
            amount,
            reference,
            description,
        )
    }
}
