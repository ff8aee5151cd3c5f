/*
 * Adapter that turns the wallet top-up form's three text inputs into a call to submitWalletTopUp.
 * The target wallet is fixed when the object is built. invoke passes the amount, reference and
 * description together with the captured context, security settings, authorization hook, coroutine
 * scope, repository, loaders, notification store and UI state holders. No parsing or checking
 * happens here, and the amount is passed on as raw text.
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

/**
 * targetWalletId comes first in the constructor, but when forwarding it is passed after the other
 * dependencies, just ahead of amount.
 */
internal class WalletTopUpSubmit(
    private val targetWalletId: String,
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
) : (String, String, String) -> Unit {
    override fun invoke(amount: String, reference: String, description: String) {
        // All three invoke parameters are Strings, as is targetWalletId, so swapping any of them
        // still compiles. Keep this order matching submitWalletTopUp's parameter list.
        submitWalletTopUp(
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
            targetWalletId,
            amount,
            reference,
            description,
        )
    }
}
