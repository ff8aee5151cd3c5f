/*
 * Submits a customer reversal request for a transaction, then reloads that transaction's receipt
 * state. Caller-owned MutableState carries the results: reversalSubmitting brackets the call,
 * matchedReversalRequest receives the created request, and notice holds the success or error text,
 * which onError also receives.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.api.CustomerReversalResponseView
import com.garleza.superapp.api.TransactionDetailsView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.customer.CustomerDashboardRepository
import java.util.UUID

suspend fun submitReversalRequest(
  tx: TransactionView,
  repository: CustomerDashboardRepository,
  reasonCode: String,
  narrative: String,
  context: Context,
  onError: (String) -> Unit,
  reversalSubmitting: MutableState<Boolean>,
  txDetails: MutableState<TransactionDetailsView?>,
  matchedReversalRequest: MutableState<CustomerReversalResponseView?>,
  reversalRequestedMessage: MutableState<String?>,
  notice: MutableState<String?>,
  txDetailsLoading: MutableState<Boolean>,
  dashboardRepository: CustomerDashboardRepository,
) {
  reversalSubmitting.value = true
  try {
    val details = txDetails.value
    // First candidate id that is a well-formed UUID, or null
    val originalTransactionId = sequenceOf(details?.id, tx.id).filterNotNull().firstOrNull {
      Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[1-5][0-9a-fA-F]{3}-[89abAB][0-9a-fA-F]{3}-[0-9a-fA-F]{12}$").matches(it)
    }
    // Unlike the id lookup, this prefers receipt number and reference over the raw id, and it may
    // end up null.
    val originalReference = details?.receiptNumber ?: tx.receiptNumber ?: tx.reference ?: tx.id
    val created = repository.createReversalRequest(
      originalTransactionId = originalTransactionId,
      originalReference = originalReference,
      reasonCode = reasonCode,
      customerNarrative = narrative,
      // Fresh idempotency key per attempt
      idempotencyKey = "MOBILE-REV-${UUID.randomUUID()}",
    )
    matchedReversalRequest.value = created
    reversalRequestedMessage.value = null
    notice.value = context.getString(R.string.transaction_reversal_request_success_notice)
    // Runs only after creation succeeds and uses dashboardRepository rather than repository. An
    // exception here is caught below, so the error notice replaces the success notice.
    refreshCustomerReceiptState(
      txDetailsLoading = txDetailsLoading,
      tx = tx,
      repository = dashboardRepository,
      txDetails = txDetails,
      matchedReversalRequest = matchedReversalRequest,
    )
  } catch (err: Exception) {
    // A null or blank exception message falls back to the localized error text.
    val message = err.message?.takeIf { it.isNotBlank() }
      ?: context.getString(R.string.transaction_reversal_request_error)
    notice.value = message
    onError(message)
  } finally {
    reversalSubmitting.value = false
  }
}
