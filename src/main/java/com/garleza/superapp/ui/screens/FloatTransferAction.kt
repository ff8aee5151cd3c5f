/*
 * Runs a float transfer from one business unit to a destination unit, till or paybill, packaged as
 * a zero-argument callback. invoke launches a coroutine that raises the submitting flag and calls
 * the repository. A non-null result fills the success page, returns the pay route to the menu and
 * requests a dashboard refresh. A null result or an exception writes a notice instead. Every UI
 * effect goes through the shared MutableState handles, which are written from inside the
 * coroutine.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.customer.CustomerDashboard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The plain values, amount and idempotencyKey among them, are fixed at construction. Invoking one
 * instance twice therefore resends the same inputs with the same idempotency key.
 */
internal class FloatTransferAction(
    private val scope: CoroutineScope,
    private val paymentSubmittingState: MutableState<Boolean>,
    private val businessDashboardRepository: BusinessDashboardRepository?,
    private val sourceUnitId: Long,
    private val destUnitId: Long?,
    private val destTill: String?,
    private val destPaybill: String?,
    private val amount: String,
    private val ref: String?,
    private val desc: String?,
    private val idempotencyKey: String,
    private val context: Context,
    private val destinationLabel: String?,
    private val noticeState: MutableState<String?>,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val isBusinessApp: Boolean,
    private val transactionSuccessMessageState: MutableState<String?>,
    private val transactionSuccessReceiptDownloadingState: MutableState<Boolean>,
    private val transactionSuccessPageState: MutableState<TransactionSuccessPageState?>,
    private val payRouteState: MutableState<PayRoute>,
    private val analyticsTracker: AnalyticsTracker,
    private val loadDashboard: suspend (TelemetrySurface, String, String?) -> Unit
) : () -> Unit {
    /**
     * Returns at once. The outcome reaches callers only through the notice, success-page and route
     * states.
     */
    override fun invoke() {
        scope.launch {
            // Raised before the request so the UI can show progress while the transfer is in
            // flight.
            paymentSubmittingState.value = true
            // runCatching routes any exception from executeFloatTransfer to onFailure, where its
            // message, or a fixed fallback text, becomes the notice.
            runCatching {
                // A missing repository yields a null result, reported as unavailable.
                businessDashboardRepository?.executeFloatTransfer(
                    sourceUnitId = sourceUnitId,
                    destinationUnitId = destUnitId,
                    destinationTillNumber = destTill,
                    destinationPaybillNumber = destPaybill,
                    amount = amount,
                    reference = ref,
                    description = desc,
                    idempotencyKey = idempotencyKey
                )
            }
                .onSuccess { result ->
                    if (result == null) {
                        // Only the notice is set here. The success page, route change and refresh
                        // are all skipped.
                        noticeState.value = context.getString(R.string.business_float_top_up_unavailable)
                    } else {
                        // Clears any earlier error notice so it does not show alongside the
                        // success page.
                        noticeState.value = null
                        // Prefers the receipt number, then the reference, then the transaction id.
                        // The chosen value is passed as the fallback reference for the success
                        // page.
                        val reference = firstNonBlank(
                            result.receiptNumber,
                            result.reference,
                            result.transactionId
                        )
                        // Currency comes from the balance, else the wallet. Destination prefers
                        // till, then paybill, then unit id, then label.
                        presentTransactionSuccessPage(
                            context = context,
                            isBusinessApp = isBusinessApp,
                            dashboardState = dashboardState,
                            transactionSuccessMessageState = transactionSuccessMessageState,
                            receiptDownloadingState = transactionSuccessReceiptDownloadingState,
                            transactionSuccessPageState = transactionSuccessPageState,
                            flow = PaymentFlow.FLOAT_TRANSFER,
                            transaction = result.orgUnitTransferToTransaction(
                                fallbackAmountKes = amount,
                                currency = dashboardState.value
                                    ?.balance
                                    ?.currency
                                    ?: dashboardState.value?.wallet?.currency
                            ),
                            fallbackBeneficiary = firstNonBlank(
                                destTill,
                                destPaybill,
                                destUnitId?.toString(),
                                destinationLabel
                            ) ?: destinationLabel.orEmpty(),
                            fallbackAmount = amount,
                            fallbackReference = reference,
                            providerName = firstNonBlank(result.destinationUnitName, destinationLabel),
                        )
                        // Sends the pay flow back to its menu once the success page state has been
                        // filled.
                        payRouteState.value = PayRoute.MENU
                        // The refresh is tagged with the pay surface and the reason string
                        // "float_transfer_success", and runs through the same scope.
                        requestRefresh(analyticsTracker, scope, loadDashboard, TelemetrySurface.PAY, "float_transfer_success")
                    }
                }
                .onFailure { noticeState.value = it.message ?: "Transfer failed. Please try again." }

            // Reached after either the success or the failure handler has finished, so the
            // submitting flag drops on both outcomes.
            paymentSubmittingState.value = false
        }
    }
}
