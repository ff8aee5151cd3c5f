/*
 * Adapts wallet creation to a four-argument callback. It captures the screen's security settings,
 * authorization hook, shared Compose state, repository and loaders, and forwards each call to
 * submitWalletCreate.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.security.AppSecuritySettings

import kotlinx.coroutines.CoroutineScope

internal class WalletCreateHandler(
    private val context: Context,
    private val appSecuritySettings: AppSecuritySettings,
    private val onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    private val notice: MutableState<String?>,
    private val scope: CoroutineScope,
    private val walletActionSubmitting: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    private val selectedWalletId: MutableState<String?>,
    private val dashboard: MutableState<CustomerDashboard?>,
    private val loadWalletTransactions: (CustomerDashboard, String) -> Unit,
    private val activeWalletAction: MutableState<WalletActionSheet?>
) : (String, String, String, String) -> Unit {
    /**
     * Callers pass name, accountType, currency and description in that order, but
     * submitWalletCreate receives name, description, accountType and currency. Keep this
     * reordering in step when changing either signature.
     */
    override fun invoke(name: String, accountType: String, currency: String, description: String) {
        // A blank currency falls back to "E"
        submitWalletCreate(context, appSecuritySettings, onAuthorizeSensitiveAction, notice, scope, walletActionSubmitting, dashboardRepository, loadDashboard, selectedWalletId, dashboard, loadWalletTransactions, activeWalletAction, name, description, accountType, if (currency.isBlank()) "E" else currency)
    }
}
