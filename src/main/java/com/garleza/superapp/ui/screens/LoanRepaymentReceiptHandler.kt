/*
 * Turns a loan repayment receipt into a built TransactionView. It then passes that view, along
 * with the shared dashboard, message, downloading and page states, to
 * presentTransactionSuccessPage so that the success page shows the repayment.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.customer.CustomerDashboard
import java.time.Instant
import java.util.UUID

internal class LoanRepaymentReceiptHandler(
    private val context: Context,
    private val isBusinessApp: Boolean,
    private val dashboard: MutableState<CustomerDashboard?>,
    private val transactionSuccessMessage: MutableState<String?>,
    private val transactionSuccessReceiptDownloading: MutableState<Boolean>,
    private val transactionSuccessPage: MutableState<TransactionSuccessPageState?>
) : (LoanRepaymentReceipt) -> Unit {
    override fun invoke(receipt: LoanRepaymentReceipt) {
        // firstNonBlank is given the receipt number, the wallet transaction id and the loan ref,
        // and a random UUID is used when it returns null, so a reference is always present.
        val reference = firstNonBlank(receipt.receiptNumber, receipt.walletTxnId, receipt.loanRef)
            ?: UUID.randomUUID().toString()
        // The id prefers the wallet transaction id and otherwise reuses the reference. A missing
        // createdAt falls back to the current instant as an ISO-8601 string.
        val transactionView = TransactionView(
            id = receipt.walletTxnId ?: reference,
            type = "LOAN_REPAYMENT",
            direction = "OUTGOING",
            amount = receipt.amount,
            currency = receipt.currency,
            reference = reference,
            description = "Loan repayment",
            status = "SUCCESS",
            receiptNumber = receipt.receiptNumber,
            timestamp = receipt.createdAt ?: Instant.now().toString()
        )
        // Without a loan ref, the recipient falls back to the literal "Loan account". Saving as a
        // favourite is switched off for this page.
        val recipient = receipt.loanRef ?: "Loan account"
        presentTransactionSuccessPage(
            context = context,
            isBusinessApp = isBusinessApp,
            dashboardState = dashboard,
            transactionSuccessMessageState = transactionSuccessMessage,
            receiptDownloadingState = transactionSuccessReceiptDownloading,
            transactionSuccessPageState = transactionSuccessPage,
            flow = PaymentFlow.FLOAT_TRANSFER,
            transaction = transactionView,
            fallbackBeneficiary = recipient,
            fallbackAmount = receipt.amount,
            fallbackReference = reference,
            sctCloseIds = receipt.receiptNumbers,
            canSaveFavorite = false
        )
    }
}
