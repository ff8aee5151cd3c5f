/*
 * Builds a click handler that, when invoked, launches a coroutine in the given scope to submit an
 * agent cash-in through the repository, with paymentSubmitting set around the call. On success it
 * posts a receipt notice, returns the pay flow to the menu and requests a dashboard refresh. On
 * failure it posts an error notice, with a generic failure text as the fallback.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.business.BusinessServiceUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Submits an agent cash-in, then shows the receipt or a sanitized error.
fun launchAgentCashIn(
  scope: CoroutineScope,
  paymentSubmitting: MutableState<Boolean>,
  repository: BusinessDashboardRepository,
  selectedAgentUnit: BusinessServiceUnit,
  customerMsisdn: String,
  amount: String,
  incomeSource: String,
  notes: String,
  context: Context,
  notice: MutableState<String?>,
  payRoute: MutableState<PayRoute>,
  analyticsTracker: AnalyticsTracker,
  loadDashboard: suspend (TelemetrySurface, String, String) -> Unit
): () -> Unit = {
  scope.launch {
    // Set before the repository call so the UI can show the submission as in progress.
    paymentSubmitting.value = true
    runCatching {
      repository.executeAgentCashIn(
        selectedAgentUnit,
        customerMsisdn,
        amount,
        incomeSource,
        notes
      )
    }.onSuccess { result ->
      notice.value = context.getString(R.string.cash_in_success, firstNonBlank(result.receiptNumber, result.transactionReference, "-") ?: "-")
      // Only the success path leaves the form; a failure keeps the current route.
      payRoute.value = PayRoute.MENU
      requestRefresh(analyticsTracker, scope, loadDashboard, TelemetrySurface.PAY, "agent_cash_in_success")
    }.onFailure { error ->
      notice.value = sanitizeErrorMessage(context, error.message, context.getString(R.string.cash_in_failed))
    }
    paymentSubmitting.value = false
  }
}
