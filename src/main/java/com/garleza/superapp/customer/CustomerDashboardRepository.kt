package com.garleza.superapp.customer

import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.CreateWalletRequest
import com.garleza.superapp.api.NpsParticipantView
import com.garleza.superapp.api.SendMoneyRequest
import com.garleza.superapp.api.TopupRequest
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.api.TransferQuoteView
import com.garleza.superapp.api.TransferRecipientLookupView
import com.garleza.superapp.api.WalletTransferRequest
import com.garleza.superapp.api.WalletView
import com.garleza.superapp.api.requireEswatiniMobileNumber
import com.garleza.superapp.preferences.OrganizationScopeStore
import java.math.BigDecimal
import java.util.Locale

open class CustomerDashboardRepository(
    val api: CoreApiClient,
    private val organizationMode: Boolean = false,
    protected val organizationScopeStore: OrganizationScopeStore? = null
) {
    private val logTag = "CustomerDashboardRepo"

    companion object {
        private const val MAX_RECIPIENT_SUGGESTIONS = 8
        private const val MAX_FAVORITES = 8
        private const val MAX_HOT_DEALS = 20
        private const val MAX_UPCOMING_OBLIGATIONS = 8
        private const val MAX_WALLET_CHIPS = 10
    }

    // Folds the various bank transfer types and descriptions into a single "bank payment" form.
    private fun normalizeCustomerTransaction(tx: TransactionView): TransactionView {
        // Only these three transfer types are folded into BANK_PAYMENT; the match trims and
        // uppercases with an English locale first, so " bank_transfer " folds too. Any other type,
        // including null, passes through unchanged.
        val normalizedType = when (tx.type?.trim()?.uppercase(Locale.ENGLISH)) {
            "BANK_TRANSFER", "MOBILE_TO_BANK", "BANK_WITHDRAWAL" -> "BANK_PAYMENT"
            else -> tx.type
        }
        // Descriptions are only rewritten for BANK_PAYMENT rows, and the first matching branch
        // wins. Blank and known withdrawal wordings become "Bank payment". For example, "Transfer
        // to savings" becomes "Payment to savings".
        val normalizedDescription = when {
            normalizedType == "BANK_PAYMENT" && tx.description.isNullOrBlank() -> "Bank payment"
            normalizedType == "BANK_PAYMENT" && tx.description.equals("Bank withdrawal", ignoreCase = true) -> "Bank payment"
            normalizedType == "BANK_PAYMENT" && tx.description.equals("Withdraw from bank", ignoreCase = true) -> "Bank payment"
            normalizedType == "BANK_PAYMENT" && tx.description.equals("Wallet to bank transfer", ignoreCase = true) -> "Bank payment"
            normalizedType == "BANK_PAYMENT" && tx.description?.startsWith("Transfer to ", ignoreCase = true) == true ->
                "Payment to ${tx.description.substringAfter("Transfer to ").trim()}"
            else -> tx.description
        }
        // A direction already set on the transaction is kept. One is derived only when it is null,
        // using the normalized type and description.
        return tx.copy(
            type = normalizedType,
            description = normalizedDescription,
            direction = tx.direction ?: deriveCustomerTransactionDirection(
                type = normalizedType,
                description = normalizedDescription,
                reference = tx.reference
            )
        )
    }

    private fun deriveCustomerTransactionDirection(
        type: String?,
        description: String?,
        reference: String?
    ): String? {
        // The joined text is lowercased and matched by substring. Incoming signals are checked
        // first, so "reversal of transfer" is INCOMING even though "transfer" is an outgoing word.
        // A normalized "BANK_PAYMENT Bank payment" matches "bank" and is OUTGOING. When no keyword
        // matches, the result is null.
        val value = listOfNotNull(type, description, reference)
            .joinToString(" ")
            .lowercase(Locale.ENGLISH)
        return when {
            value.hasCashInSignal() ||
                value.contains("receive") ||
                value.contains("received") ||
                value.contains("deposit") ||
                value.contains("reversal") ||
                value.contains("credit") ||
                value.contains("top up") ||
                value.contains("topup") ||
                value.contains("incoming") -> "INCOMING"
            value.contains("cash out") ||
                value.contains("cash-out") ||
                value.contains("cash_out") ||
                value.contains("withdraw") ||
                value.contains("send") ||
                value.contains("transfer") ||
                value.contains("merchant") ||
                value.contains("bill") ||
                value.contains("bank") ||
                value.contains("airtime") ||
                value.contains("debit") ||
                value.contains("outgoing") -> "OUTGOING"
            else -> null
        }
    }

    private fun deriveOrganizationTransactionDirection(
        type: String?,
        description: String?,
        amount: String?
    ): String? {
        // Only type and description are scanned here, in uppercase. The amount is a fallback used
        // after every keyword check.
        val value = listOfNotNull(type, description)
            .joinToString(" ")
            .uppercase(Locale.ENGLISH)
        val signedAmount = amount?.toBigDecimalOrNull()
        return when {
            value.contains("COLLECTION") ||
                value.contains("PAYBILL") ||
                value.contains("PAY_BILL") ||
                value.contains("BUY_GOODS") ||
                value.contains("TILL") ||
                value.contains("MERCHANT_PAY") ||
                value.contains("MERCHANT PAYMENT") -> "INCOMING"
            // Collection and merchant keywords are checked before payout ones, so text containing
            // both is INCOMING.
            value.contains("PAYOUT") ||
                value.contains("DISBURSEMENT") ||
                value.contains("WITHDRAWAL") ||
                value.contains("CASH_OUT") -> "OUTGOING"
            // Float and transfer movements stay inside the organization and are reported as
            // neither incoming nor outgoing.
            value.contains("FLOAT") || value.contains("TRANSFER") -> "INTERNAL"
            // The amount's sign decides only when no keyword matched. Zero, blank or unparseable
            // amounts give null.
            signedAmount != null && signedAmount > BigDecimal.ZERO -> "INCOMING"
            signedAmount != null && signedAmount < BigDecimal.ZERO -> "OUTGOING"
            else -> null
        }
    }

    /**
     * The match is case-sensitive on lowercase phrases, so the receiver must already be
     * lowercased.
     */
    private fun String.hasCashInSignal(): Boolean =
        contains("cash in") ||
            contains("cash-in") ||
            contains("cash_in") ||
            contains("cashin") ||
            contains("customer deposit")

    private fun normalizeCustomerTransactions(transactions: List<TransactionView>): List<TransactionView> =
        transactions.map { normalizeCustomerTransaction(it) }

    suspend fun listNpsParticipants(): List<NpsParticipantView> = api.listNpsParticipants()

    // Organization wallets use their own history; customer wallets are normalized before display.
    open suspend fun loadWalletTransactions(walletId: String, limit: Int = 25): List<TransactionView> {
        // Organization history skips the customer normalization below.
        if (organizationMode) {
            return loadOrganizationWalletTransactions(walletId, limit)
        }
        return normalizeCustomerTransactions(api.getWalletTransactions(walletId, limit))
    }

    suspend fun createWallet(
        name: String,
        description: String?,
        currency: String,
        accountType: String
    ): WalletView = api.createWallet(
        CreateWalletRequest(
            currency = currency,
            name = name,
            description = description,
            accountType = accountType
        )
    )

    suspend fun topUpWallet(
        walletId: String,
        amount: String,
        reference: String,
        description: String?
    ): TransactionView = api.topUpWallet(
        TopupRequest(
            amount,
            reference,
            description,
            walletId
        )
    )

    suspend fun transferBetweenWallets(
        fromWalletId: String,
        toWalletId: String,
        amount: String,
        reference: String?,
        description: String?
    ): TransactionView = api.transferBetweenWallets(
        WalletTransferRequest(
            fromWalletId,
            toWalletId,
            amount,
            reference,
            description
        )
    )

    suspend fun sendMoney(
        recipient: String,
        amount: String,
        reference: String?,
        description: String?,
        pin: String,
        idempotencyKey: String,
        walletId: String? = null
    ): TransactionView {
        // The recipient is checked and canonicalized before the request is built, and only the
        // canonical number is sent.
        val canonicalRecipient = requireEswatiniMobileNumber(recipient, "Recipient")
        // The idempotency key travels beside the request rather than inside it, so retries of one
        // send should reuse the same key.
        return api.sendMoney(
            SendMoneyRequest(
                canonicalRecipient,
                amount,
                reference,
                description,
                walletId,
                pin
            ),
            idempotencyKey
        )
    }

    suspend fun quoteTransfer(amount: String, walletId: String? = null): TransferQuoteView =
        api.quoteTransfer(amount = amount, walletId = walletId)

    /**
     * The lookup uses the same canonical number as sendMoney, so a resolved recipient matches the
     * one later paid.
     */
    suspend fun resolveTransferRecipient(recipient: String, walletId: String? = null): TransferRecipientLookupView =
        api.resolveTransferRecipient(
            recipient = requireEswatiniMobileNumber(recipient, "Recipient"),
            walletId = walletId
        )
}
