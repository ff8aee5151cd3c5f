/*
 * Submits a customer's reversal request for one transaction as a three-argument callback taking a
 * reason code, a narrative and an error callback. It first checks that a repository exists, then
 * launches submitReversalRequest in the given coroutine scope with the captured transaction and
 * state holders. Invoking it therefore returns immediately.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.R
import com.garleza.superapp.api.CustomerReversalResponseView
import com.garleza.superapp.api.TransactionDetailsView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

    internal class ReversalRequestHandler(
        private val repository: CustomerDashboardRepository?,
        private val context: Context,
        private val scope: CoroutineScope,
        private val noticeState: MutableState<String?>,
        private val tx: TransactionView,
        private val reversalSubmittingState: MutableState<Boolean>,
        private val txDetailsState: MutableState<TransactionDetailsView?>,
        private val matchedReversalRequestState: MutableState<CustomerReversalResponseView?>,
        private val reversalRequestedMessageState: MutableState<String?>,
        private val txDetailsLoadingState: MutableState<Boolean>,
    ) : (String, String, (String) -> Unit) -> Unit {
        override fun invoke(reasonCode: String, narrative: String, onError: (String) -> Unit) {
            val repo = repository
            // With no repository, the localized error string is both shown as a notice and passed
            // to onError, and nothing is launched.
            if (repo == null) {
                val msg = context.getString(R.string.transaction_reversal_request_error)
                noticeState.value = msg
                onError(msg)
                return
            }
            // Fire-and-forget: invoke returns before the request finishes, and cancelling the
            // scope cancels the request.
            scope.launch {
                // repo is passed as both repository and dashboardRepository.
                submitReversalRequest(
                    tx = tx,
                    repository = repo,
                    reasonCode = reasonCode,
                    narrative = narrative,
                    context = context,
                    onError = onError,
                    reversalSubmitting = reversalSubmittingState,
                    txDetails = txDetailsState,
                    matchedReversalRequest = matchedReversalRequestState,
                    reversalRequestedMessage = reversalRequestedMessageState,
                    notice = noticeState,
                    txDetailsLoading = txDetailsLoadingState,
                    dashboardRepository = repo,
                )
            }
        }
    }
