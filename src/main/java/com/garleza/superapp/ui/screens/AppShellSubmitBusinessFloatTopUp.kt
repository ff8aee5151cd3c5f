/*
 * Sends a float transfer from one business unit to another through the repository and then updates
 * the Compose state for the outcome. On success it closes the wallet action sheet, builds a
 * transaction from the result and shows the success page, then asks for a refresh of the wallets
 * dashboard. On failure it sets a notice that formats the top-up label and a sanitized error
 * message into the failure string, with a try-again text passed as the fallback. The submitting
 * flag is cleared after either branch.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.business.BusinessServiceUnit
import com.garleza.superapp.customer.CustomerDashboard
import kotlinx.coroutines.CoroutineScope

internal suspend fun submitBusinessFloatTopUp(
    repository: BusinessDashboardRepository,
    sourceUnitId: Long,
    targetUnit: BusinessServiceUnit,
    normalizedAmount: String,
    reference: String,
    description: String,
    idempotencyKey: String,
    context: Context,
    activeWalletAction: MutableState<WalletActionSheet?>,
    notice: MutableState<String?>,
    dashboard: MutableState<CustomerDashboard?>,
    isBusinessApp: Boolean,
    transactionSuccessMessage: MutableState<String?>,
    transactionSuccessReceiptDownloading: MutableState<Boolean>,
    transactionSuccessPage: MutableState<TransactionSuccessPageState?>,
    analyticsTracker: AnalyticsTracker,
    scope: CoroutineScope,
    loadDashboard: suspend (TelemetrySurface, String?, String?) -> Unit,
    walletActionSubmitting: MutableState<Boolean>
) {
    // Only the repository call sits inside runCatching, so onFailure handles errors from the
    // transfer itself.
    runCatching {
        // Blank reference and description are sent as null rather than empty strings; the target
        // is a unit, so no till or paybill is given.
        repository.executeFloatTransfer(
            sourceUnitId = sourceUnitId,
            destinationUnitId = targetUnit.unitId.toLong(),
            destinationTillNumber = null,
            destinationPaybillNumber = null,
            amount = normalizedAmount,
            reference = reference.takeIf(String::isNotBlank),
            description = description.takeIf(String::isNotBlank),
            idempotencyKey = idempotencyKey
        )
    }.onSuccess { result ->
        activeWalletAction.value = null
        // Any earlier failure notice is cleared so it does not show alongside the success page.
        notice.value = null
        // The currency comes from the target unit first, then the dashboard balance, then the
        // wallet, and stays null if none of them has one.
        val displayCurrency = targetUnit.currency
            ?: dashboard.value?.balance?.currency
            ?: dashboard.value?.wallet?.currency
        // The transaction is built from the transfer result together with the submitted amount and
        // the chosen currency.
        val transaction = result.orgUnitTransferToTransaction(
            normalizedAmount,
            displayCurrency
        )
        // The beneficiary is the first non-blank of unit code, agent code, till number and unit
        // id; for example, a blank unit code and agent code "A12" give "A12". The trailing elvis
        // uses the unit id text if firstNonBlank returns null.
        presentTransactionSuccessPage(
            context = context,
            isBusinessApp = isBusinessApp,
            dashboardState = dashboard,
            transactionSuccessMessageState = transactionSuccessMessage,
            receiptDownloadingState = transactionSuccessReceiptDownloading,
            transactionSuccessPageState = transactionSuccessPage,
            flow = PaymentFlow.FLOAT_TRANSFER,
            transaction = transaction,
            fallbackBeneficiary = firstNonBlank(
                targetUnit.unitCode,
                targetUnit.agentCode,
                targetUnit.tillNumber,
                targetUnit.unitId.toString()
            ) ?: targetUnit.unitId.toString(),
            fallbackAmount = normalizedAmount,
            fallbackReference = firstNonBlank(
                result.receiptNumber,
                result.reference,
                result.transactionId
            ),
            providerName = targetUnit.name,
        )
        // The refresh is tagged with a reason string so the wallets reload can be told apart in
        // analytics.
        requestRefresh(
            analyticsTracker = analyticsTracker,
            scope = scope,
            loadDashboard = loadDashboard,
            surface = TelemetrySurface.WALLETS,
            reason = "business_float_top_up_success"
        )
    }.onFailure { error ->
        notice.value = context.getString(
            R.string.wallet_action_failed,
            context.getString(R.string.wallet_top_up),
            sanitizeErrorMessage(
                context,
                error.message.orEmpty(),
                context.getString(R.string.error_try_again_moment)
            )
        )
    }
    // This runs after both branches, so the submit control is released whether the transfer
    // succeeded or failed.
    walletActionSubmitting.value = false
}
