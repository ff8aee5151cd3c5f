/*
 * Handles the cash-in form submit for the agent unit currently selected. It checks that an agent
 * unit and a repository exist and that a service PIN is set, and each failed check leaves a notice
 * instead. When both checks pass, it builds a confirmation prompt from the dashboard currency, the
 * amount, the number and the unit name. It then passes that prompt and the action built by
 * launchAgentCashIn to onAuthorizeSensitiveAction, which decides whether the action runs.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.security.AppSecuritySettings

import kotlinx.coroutines.CoroutineScope

internal class CashInSubmitHandler(
    private val businessDashboardRepository: BusinessDashboardRepository?,
    private val context: Context,
    private val appSecuritySettings: AppSecuritySettings,
    private val onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    private val orgUnitContextState: MutableState<OrgUnitContext>,
    private val noticeState: MutableState<String?>,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val scope: CoroutineScope,
    private val paymentSubmittingState: MutableState<Boolean>,
    private val payRouteState: MutableState<PayRoute>,
    private val analyticsTracker: AnalyticsTracker,
    private val loadDashboard: suspend (TelemetrySurface, String, String) -> Unit,
) : (String, String, String, String) -> Unit {
    override fun invoke(
        customerMsisdn: String,
        amount: String,
        incomeSource: String,
        notes: String,
    ) {
        val selectedApprovedAgentUnit = orgUnitContextState.value.selectedUnit
        // A missing unit or repository stops the submit here with a notice. After this check, both
        // the local unit and the private val repository are smart-cast to non-null for the call
        // below.
        if (selectedApprovedAgentUnit == null || businessDashboardRepository == null) {
            noticeState.value = context.getString(R.string.cash_in_missing_agent_unit)
            return
        }
        // This PIN check runs before any prompt text is built, so a user without a service PIN
        // sees a notice and never gets a prompt.
        if (!appSecuritySettings.hasServicePin) {
            noticeState.value = context.getString(R.string.stepup_requires_pin_notice)
            return
        }

        val dashboard = dashboardState.value
        // Falls back to the wallet currency when the balance has none.
        val currencyCode = dashboard?.balance?.currency ?: dashboard?.wallet?.currency
        // The prompt has three lines: the confirmation naming the cash-in title, then the amount
        // (formatted with no decimals) with the trimmed number, then the unit name. Example: with
        // no dashboard, both currencies are null and "SZL" is used.
        val promptBody = context.getString(R.string.stepup_prompt_confirm, context.getString(R.string.cash_in_title)) +
            "\n" + context.getString(
                R.string.stepup_prompt_details,
                formatMoneyNoDecimals(currencyCode ?: "SZL", amount),
                customerMsisdn.trim(),
            ) +
            "\n" + selectedApprovedAgentUnit.name
        // launchAgentCashIn is called now to build the action, and all the state for submission,
        // notices, the pay route, analytics and the dashboard reload is threaded through to it. It
        // receives customerMsisdn as given; the trimming applies only to the prompt.
        onAuthorizeSensitiveAction(promptBody, launchAgentCashIn(
            scope,
            paymentSubmittingState,
            businessDashboardRepository,
            selectedApprovedAgentUnit,
            customerMsisdn,
            amount,
            incomeSource,
            notes,
            context,
            noticeState,
            payRouteState,
            analyticsTracker,
            loadDashboard,
        ))
    }
}
