/*
 * Binds a float top-up to one target business unit so that a screen can pass it as a plain
 * five-argument callback. Each call forwards several values to submitBusinessFloatTopUp: the fixed
 * target, the repository, the context, the security settings, the authorization hook, the shared
 * Compose state holders, the scope and the dashboard loader. It also passes the per-call source
 * unit, amount, reference, description and idempotency key.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.business.BusinessServiceUnit
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.security.AppSecuritySettings

import kotlinx.coroutines.CoroutineScope

/**
 * Implements the function type (Long, String, String, String, String) -> Unit, so an instance can
 * stand in for a lambda. The repository may be null and is passed through unchanged.
 */
internal class BusinessFloatTopUpHandler(
    private val targetUnit: BusinessServiceUnit,
    private val businessDashboardRepository: BusinessDashboardRepository?,
    private val context: Context,
    private val appSecuritySettings: AppSecuritySettings,
    private val onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    private val notice: MutableState<String?>,
    private val orgUnitContext: MutableState<OrgUnitContext>,
    private val dashboard: MutableState<CustomerDashboard?>,
    private val scope: CoroutineScope,
    private val walletActionSubmitting: MutableState<Boolean>,
    private val activeWalletAction: MutableState<WalletActionSheet?>,
    private val isBusinessApp: Boolean,
    private val transactionSuccessMessage: MutableState<String?>,
    private val transactionSuccessReceiptDownloading: MutableState<Boolean>,
    private val transactionSuccessPage: MutableState<TransactionSuccessPageState?>,
    private val analyticsTracker: AnalyticsTracker,
    private val loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit
) : (Long, String, String, String, String) -> Unit {
    override fun invoke(sourceUnitId: Long, amount: String, reference: String, description: String, idempotencyKey: String) {
        // The arguments follow the parameter order of submitBusinessFloatTopUp: sourceUnitId comes
        // before targetUnit, and amount, reference, description and idempotencyKey follow exactly
        // as received.
        submitBusinessFloatTopUp(businessDashboardRepository, context, appSecuritySettings, onAuthorizeSensitiveAction, notice, orgUnitContext, dashboard, scope, walletActionSubmitting, activeWalletAction, isBusinessApp, transactionSuccessMessage, transactionSuccessReceiptDownloading, transactionSuccessPage, analyticsTracker, loadDashboard, sourceUnitId, targetUnit, amount, reference, description, idempotencyKey)
    }
}
