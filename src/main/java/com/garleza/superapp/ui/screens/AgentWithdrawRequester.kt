/*
 * Turns an agent withdrawal quote request into a function of three Strings: agent identifier,
 * amount and notes. The constructor captures every dependency and shared Compose state slot once.
 * Each call forwards them unchanged to requestAgentWithdrawQuote, adding the wallet selection read
 * at call time and the PAY telemetry surface.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.RecentAgentPreferenceItem

import kotlinx.coroutines.CoroutineScope

/**
 * Holding MutableState references rather than plain values lets the callee read and write the
 * screen's current state on every call, not a snapshot taken at construction.
 */
internal class AgentWithdrawRequester(
    private val selectedWalletId: MutableState<String?>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val resolveCustomerMsisdn: () -> String?,
    private val notice: MutableState<String?>,
    private val loadDashboard: suspend (TelemetrySurface, String, String) -> Unit,
    private val apiBaseUrl: String,
    private val userIdentifier: String,
    private val dashboard: MutableState<CustomerDashboard?>,
    private val agentCashOutIdentityStore: P2pOperationIdentityStore,
    private val paymentSubmitting: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val recentAgentScopeKey: String,
    private val recentAgentSuggestions: MutableState<List<RecentAgentPreferenceItem>>,
    private val pendingAgentWithdrawConfirmation: MutableState<PendingAgentWithdrawConfirmation?>,
) : (String, String, String) -> Unit {
    /**
     * No trimming or checks happen here; the three strings are passed on exactly as given.
     */
    override fun invoke(agentIdentifier: String, amount: String, notes: String) {
        // selectedWalletId is read here rather than captured as a value, so a wallet switched
        // after construction is used, and a null selection is passed on as null.
        requestAgentWithdrawQuote(
            context = context,
            scope = scope,
            resolveCustomerMsisdn = resolveCustomerMsisdn,
            notice = notice,
            loadDashboard = loadDashboard,
            apiBaseUrl = apiBaseUrl,
            userIdentifier = userIdentifier,
            dashboard = dashboard,
            agentCashOutIdentityStore = agentCashOutIdentityStore,
            paymentSubmitting = paymentSubmitting,
            dashboardRepository = dashboardRepository,
            isBusinessApp = isBusinessApp,
            uiPreferencesStore = uiPreferencesStore,
            recentAgentScopeKey = recentAgentScopeKey,
            recentAgentSuggestions = recentAgentSuggestions,
            pendingAgentWithdrawConfirmation = pendingAgentWithdrawConfirmation,
            agentIdentifier = agentIdentifier,
            amount = amount,
            notes = notes,
            walletId = selectedWalletId.value,
            surface = TelemetrySurface.PAY,
        )
    }
}
