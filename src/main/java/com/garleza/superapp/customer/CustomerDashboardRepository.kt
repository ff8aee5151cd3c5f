/*
 * Stands between the app's screens and CoreApiClient: most methods pass their arguments to one
 * client call, while payment flows first validate and normalize input, then quote, then execute
 * with the quote's id and fingerprint. Customer transactions are rewritten into one bank-payment
 * form and given a derived direction, and the normalize and map methods turn raw balance, wallet,
 * beneficiary, deal and obligation views into capped, deduplicated dashboard items. With
 * organizationMode set, wallet history comes from organization transaction search instead. The
 * selected organization unit is kept in the optional OrganizationScopeStore, which
 * loadOrganizationDashboard and loadOrganizationWalletTransactions both read and write. Reads that
 * the client returns as null become a 404 ApiException through orNotFound.
 */
package com.garleza.superapp.customer

import android.util.Log
import com.garleza.superapp.api.AgentDirectoryEntryView
import com.garleza.superapp.api.ApiException
import com.garleza.superapp.api.AgentTransactionResultView
import com.garleza.superapp.api.AgentWithdrawRequestPayload
import com.garleza.superapp.api.AirtimePaymentRequest
import com.garleza.superapp.api.ApprovalDeviceEnrollmentRequest
import com.garleza.superapp.api.ApprovalDeviceView
import com.garleza.superapp.api.BalanceView
import com.garleza.superapp.api.BeneficiaryView
import com.garleza.superapp.api.BudgetSummaryView
import com.garleza.superapp.api.BudgetView
import com.garleza.superapp.api.ContributeCampaignRequest
import com.garleza.superapp.api.ContributeGroupWalletRequest
import com.garleza.superapp.api.ContributionCampaignView
import com.garleza.superapp.api.ContributionResultView
import com.garleza.superapp.api.ContributionView
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.CreateBudgetRequest
import com.garleza.superapp.api.CreateGroupWalletRequest
import com.garleza.superapp.api.CreateSavingsGoalRequest
import com.garleza.superapp.api.CreateWalletRequest
import com.garleza.superapp.api.CustomerInvoicePaymentRequest
import com.garleza.superapp.api.CustomerInvoicePaymentView
import com.garleza.superapp.api.CustomerInvoiceView
import com.garleza.superapp.api.CustomerLoanView
import com.garleza.superapp.api.CustomerOnboardingProfileView
import com.garleza.superapp.api.CustomerOnboardingUpdateRequest
import com.garleza.superapp.api.CustomerPaymentFeeQuoteView
import com.garleza.superapp.api.CustomerPreferencesUpdateRequest
import com.garleza.superapp.api.CustomerReversalRequestView
import com.garleza.superapp.api.CustomerReversalResponseView
import com.garleza.superapp.api.ExternalLoanApplicationRequestView
import com.garleza.superapp.api.ExternalLoanApplicationResponseView
import com.garleza.superapp.api.FavoriteBillerView
import com.garleza.superapp.api.GroupWalletContributionResultView
import com.garleza.superapp.api.GroupWalletView
import com.garleza.superapp.api.KycDocumentView
import com.garleza.superapp.api.KycProfileView
import com.garleza.superapp.api.LoanApplicationResponseView
import com.garleza.superapp.api.LoanApplyRequestView
import com.garleza.superapp.api.LoanOfferResponseView
import com.garleza.superapp.api.LoanRepaymentRequestPayloadView
import com.garleza.superapp.api.LoanRepaymentResponseView
import com.garleza.superapp.api.LoanServicingView
import com.garleza.superapp.api.MerchantPaymentRequest
import com.garleza.superapp.api.MerchantResolveView
import com.garleza.superapp.api.MobileWebLoginRequestView
import com.garleza.superapp.api.NearbyAgentEntryView
import com.garleza.superapp.api.NotificationPageView
import com.garleza.superapp.api.NotificationPreferencesView
import com.garleza.superapp.api.NpsDestinationType
import com.garleza.superapp.api.NpsOutboundResultView
import com.garleza.superapp.api.NpsOutboundTransferRequest
import com.garleza.superapp.api.NpsParticipantView
import com.garleza.superapp.api.OrgWalletSummaryView
import com.garleza.superapp.api.OrganizationPayoutBatchView
import com.garleza.superapp.api.OrganizationProfileView
import com.garleza.superapp.api.OrganizationSettlementBatchView
import com.garleza.superapp.api.OrganizationSummaryView
import com.garleza.superapp.api.OrganizationTransactionDetailsView
import com.garleza.superapp.api.OrganizationTransactionSearchRequest
import com.garleza.superapp.api.OrganizationUnitView
import com.garleza.superapp.api.OverdraftView
import com.garleza.superapp.api.PayBillRequest
import com.garleza.superapp.api.PaymentOperationResultView
import com.garleza.superapp.api.ProductBalanceView
import com.garleza.superapp.api.ProductDealView
import com.garleza.superapp.api.ProductPurchaseRequest
import com.garleza.superapp.api.ProductPurchaseResponse
import com.garleza.superapp.api.ProductServiceView
import com.garleza.superapp.api.ProfileSecurityStatusView
import com.garleza.superapp.api.QrPayResultView
import com.garleza.superapp.api.QrPaymentRequestView
import com.garleza.superapp.api.QrResolveView
import com.garleza.superapp.api.RecordAccessRequestView
import com.garleza.superapp.api.RecurringPaymentView
import com.garleza.superapp.api.ReminderView
import com.garleza.superapp.api.RewardAccountView
import com.garleza.superapp.api.RewardCatalogItemView
import com.garleza.superapp.api.RewardHistoryView
import com.garleza.superapp.api.RewardRedeemRequest
import com.garleza.superapp.api.RewardRedeemResponse
import com.garleza.superapp.api.SavingsGoalActivityView
import com.garleza.superapp.api.SavingsGoalAutoSaveRequest
import com.garleza.superapp.api.SavingsGoalDepositRequest
import com.garleza.superapp.api.SavingsGoalView
import com.garleza.superapp.api.SendMoneyRequest
import com.garleza.superapp.api.StatementDeliveryView
import com.garleza.superapp.api.StatementDownloadView
import com.garleza.superapp.api.StatementRequest
import com.garleza.superapp.api.StatementRequestHistoryView
import com.garleza.superapp.api.StatementRequestQuoteView
import com.garleza.superapp.api.TopupRequest
import com.garleza.superapp.api.TransactionAuthorizationDecisionRequest
import com.garleza.superapp.api.TransactionAuthorizationDenyRequest
import com.garleza.superapp.api.TransactionAuthorizationView
import com.garleza.superapp.api.TransactionDetailsView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.api.TransferQuoteView
import com.garleza.superapp.api.TransferRecipientLookupView
import com.garleza.superapp.api.UpdateBudgetRequest
import com.garleza.superapp.api.WalletPortfolioSummaryView
import com.garleza.superapp.api.WalletSummaryView
import com.garleza.superapp.api.WalletTransferRequest
import com.garleza.superapp.api.WalletView
import com.garleza.superapp.api.newNpsCorrelationId
import com.garleza.superapp.api.normalizeEswatiniMobileNumber
import com.garleza.superapp.api.requireAgentWithdrawQuoteEvidence
import com.garleza.superapp.api.requireAgentWithdrawResultMatchesQuote
import com.garleza.superapp.api.requireEswatiniMobileNumber
import com.garleza.superapp.api.requireStableAgentWithdrawTransactionReference
import com.garleza.superapp.api.OverdraftConsentRequiredException
import com.garleza.superapp.auth.SessionExpiredException
import com.garleza.superapp.preferences.OrganizationScopeStore
import java.math.BigDecimal
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * The class and its suspend loaders and normalizers are open to overriding. organizationMode only
 * changes where loadWalletTransactions reads from. When organizationScopeStore is null,
 * organization id and unit selection are not remembered between calls, so every unit lookup falls
 * back to the default or first unit.
 */
open class CustomerDashboardRepository(
    val api: CoreApiClient,
    internal val organizationMode: Boolean = false,
    internal val organizationScopeStore: OrganizationScopeStore? = null
) {
    /**
     * Tag for the one Log.i call in getMyProfile.
     */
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
        // The type is compared after trimming and English uppercasing, so " bank_transfer "
        // becomes BANK_PAYMENT. Any other type, including null, is kept exactly as the server sent
        // it, untrimmed.
        val normalizedType = when (tx.type?.trim()?.uppercase(Locale.ENGLISH)) {
            "BANK_TRANSFER", "MOBILE_TO_BANK", "BANK_WITHDRAWAL" -> "BANK_PAYMENT"
            else -> tx.type
        }
        // The description is rewritten only for BANK_PAYMENT rows. Null, blank and the three fixed
        // withdrawal or transfer phrases (in any case) all become "Bank payment", and every other
        // description is left alone.
        val normalizedDescription = when {
            normalizedType == "BANK_PAYMENT" && tx.description.isNullOrBlank() -> "Bank payment"
            normalizedType == "BANK_PAYMENT" && tx.description.equals("Bank withdrawal", ignoreCase = true) -> "Bank payment"
            normalizedType == "BANK_PAYMENT" && tx.description.equals("Withdraw from bank", ignoreCase = true) -> "Bank payment"
            normalizedType == "BANK_PAYMENT" && tx.description.equals("Wallet to bank transfer", ignoreCase = true) -> "Bank payment"
            // Example: "transfer to Savings" matches the prefix without regard to case, and
            // dropping the prefix's length gives "Payment to Savings".
            normalizedType == "BANK_PAYMENT" && tx.description?.startsWith("Transfer to ", ignoreCase = true) == true ->
                "Payment to ${tx.description.drop("Transfer to ".length).trim()}"
            else -> tx.description
        }
        // copy keeps every field not named here. A direction the server already set is never
        // replaced, so derivation only fills the gap, and it uses the rewritten type and
        // description rather than the raw ones.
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

    /**
     * Joins the non-null fields with spaces and lowercases them, then searches the result for
     * keywords. Incoming keywords are checked first, so "bank deposit" gives INCOMING even though
     * "bank" alone would mean OUTGOING. A normalized BANK_PAYMENT with no incoming word falls to
     * OUTGOING through "bank". Text matching neither list returns null.
     */
    private fun deriveCustomerTransactionDirection(
        type: String?,
        description: String?,
        reference: String?
    ): String? {
        val value = listOfNotNull(type, description, reference)
            .joinToString(" ")
            .lowercase(Locale.ENGLISH)
        return when {
            // Reversals and credits count as incoming here, and this branch wins whenever both
            // kinds of keyword occur in the joined text.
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

    /**
     * Uses the organization's point of view: collections and till or paybill payments are money
     * in, while payouts and withdrawals are money out. Keyword groups are tested in order, so
     * "PAYOUT TRANSFER" is OUTGOING, not INTERNAL. Only when no keyword matches does the amount's
     * sign decide; zero, null or unparsable amounts give null.
     */
    private fun deriveOrganizationTransactionDirection(
        type: String?,
        description: String?,
        amount: String?
    ): String? {
        val value = listOfNotNull(type, description)
            .joinToString(" ")
            .uppercase(Locale.ENGLISH)
        // Parsed directly with toBigDecimalOrNull, so an amount with a thousands comma such as
        // "1,000" does not parse here and the sign fallback is skipped.
        val signedAmount = amount?.toBigDecimalOrNull()
        return when {
            value.contains("COLLECTION") ||
                value.contains("PAYBILL") ||
                value.contains("PAY_BILL") ||
                value.contains("BUY_GOODS") ||
                value.contains("TILL") ||
                value.contains("MERCHANT_PAY") ||
                value.contains("MERCHANT PAYMENT") -> "INCOMING"
            value.contains("PAYOUT") ||
                value.contains("DISBURSEMENT") ||
                value.contains("WITHDRAWAL") ||
                value.contains("CASH_OUT") -> "OUTGOING"
            // INTERNAL is a third direction value that customer derivation never produces, so
            // readers of direction must allow for it.
            value.contains("FLOAT") || value.contains("TRANSFER") -> "INTERNAL"
            signedAmount != null && signedAmount > BigDecimal.ZERO -> "INCOMING"
            signedAmount != null && signedAmount < BigDecimal.ZERO -> "OUTGOING"
            else -> null
        }
    }

    /**
     * Matching is case-sensitive, so the caller lowercases the text first.
     */
    private fun String.hasCashInSignal(): Boolean =
        contains("cash in") ||
            contains("cash-in") ||
            contains("cash_in") ||
            contains("cashin") ||
            contains("customer deposit")

    /**
     * Applies the single-row rewrite to each row and keeps the list's order and size.
     */
    internal fun normalizeCustomerTransactions(transactions: List<TransactionView>): List<TransactionView> =
        transactions.map { normalizeCustomerTransaction(it) }

    /** Forgets the organization scope the dashboard stored, so none of it carries over to another account. */
    fun clear() {
        // With no store, nothing is cleared.
        organizationScopeStore?.clear()
    }

    suspend fun listNpsParticipants(): List<NpsParticipantView> = api.listNpsParticipants()

    // Organization wallets use their own history; customer wallets are normalized before display.
    open suspend fun loadWalletTransactions(walletId: String, limit: Int = 25): List<TransactionView> {
        if (organizationMode) {
            // The wallet id is treated as an organization unit id. A non-numeric or null id falls
            // back to the stored unit selection.
            return loadOrganizationWalletTransactions(walletId, limit)
        }
        // Customer rows are normalized before they are returned, so callers always see
        // BANK_PAYMENT types and a direction wherever one can be derived.
        return normalizeCustomerTransactions(api.getWalletTransactions(walletId, limit))
    }

    /**
     * Passed through unchanged: currency and name are not trimmed or checked here.
     */
    suspend fun createWallet(
        name: String,
        description: String?,
        currency: String,
        accountType: String?
    ): WalletView = api.createWallet(
        CreateWalletRequest(
            currency = currency,
            name = name,
            description = description,
            accountType = accountType
        )
    )

    /**
     * TopupRequest is built positionally, so the order amount, reference, description, walletId
     * must stay aligned with its constructor. Nothing is validated before the call.
     */
    suspend fun topUpWallet(
        walletId: String,
        amount: String,
        reference: String?,
        description: String?
    ): TransactionView = api.topUpWallet(
        TopupRequest(
            amount,
            reference,
            description,
            walletId
        )
    )

    /**
     * Also positional, with the source wallet before the destination. Swapping the two parameters
     * would reverse the transfer without any compile error, since both are Strings.
     */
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

    /**
     * The idempotency key travels beside the request rather than inside it, and walletId defaults
     * to null when no wallet is chosen.
     */
    suspend fun sendMoney(
        recipient: String,
        amount: String,
        reference: String?,
        description: String?,
        pin: String,
        idempotencyKey: String,
        walletId: String? = null
    ): TransactionView {
        // Validation runs before any network call. The value it returns, not the raw input, is
        // what the server receives.
        val canonicalRecipient = requireEswatiniMobileNumber(recipient, "Recipient")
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

    /**
     * One entry can stand for several recipient forms. Each is tried in order with the same
     * idempotency key, and the first that the server accepts is the result. An expired session or
     * an overdraft-consent request ends the attempt at once; otherwise the last failure is thrown.
     */
    suspend fun sendMoneyWithFallbackRecipients(
        recipients: List<String>,
        amount: String,
        reference: String?,
        description: String?,
        transactionPin: String,
        idempotencyKey: String,
    ): TransactionView {
        // Seeded so that an empty recipients list throws this error without making any request.
        var lastFailure: Throwable = IllegalArgumentException("Recipient is required.")
        for (recipient in recipients) {
            try {
                return sendMoney(recipient, amount, reference, description, transactionPin, idempotencyKey)
            } catch (error: Exception) {
                // These two errors mean no other recipient form can succeed, so the loop stops
                // instead of trying the next form.
                if (error is SessionExpiredException || error is OverdraftConsentRequiredException) throw error
                lastFailure = error
            }
        }
        throw lastFailure
    }

    /**
     * The client returns null for a missing quote; orNotFound turns that into a 404 ApiException.
     */
    suspend fun quoteTransfer(amount: String, walletId: String? = null): TransferQuoteView =
        api.quoteTransfer(amount = amount, walletId = walletId).orNotFound()

    /**
     * The recipient is normalized first, so lookup and a later sendMoney use the same canonical
     * number.
     */
    suspend fun resolveTransferRecipient(recipient: String, walletId: String? = null): TransferRecipientLookupView =
        api.resolveTransferRecipient(
            recipient = requireEswatiniMobileNumber(recipient, "Recipient"),
            walletId = walletId
        ).orNotFound()

    /**
     * Builds the payment request once and quotes it. The same request object is later reused by
     * executeBillPayment, so the amount, account and idempotency key that are paid are exactly
     * those that were quoted. The operation id must be passed again unchanged on retries, because
     * it becomes the idempotency key. Blank optional fields become null, and the spending category
     * defaults to "Bills".
     */
    suspend fun quoteBillPayment(
        billerCode: String,
        billerName: String,
        accountNumber: String,
        amount: String,
        currency: String,
        reference: String?,
        walletId: String?,
        customerRef: String?,
        spendingCategory: String?,
        operationId: String,
    ): PreparedBillPayment {
        val request = PayBillRequest(
            billerCode = billerCode.trim(),
            accountNumber = accountNumber.trim(),
            amount = amount.trim(),
            currency = currency.trim(),
            reference = reference?.trim()?.takeIf { it.isNotBlank() },
            idempotencyKey = requireStableOperationId(operationId),
            walletId = walletId?.trim()?.takeIf { it.isNotBlank() },
            customerRef = customerRef?.trim()?.takeIf { it.isNotBlank() },
            spendingCategory = spendingCategory?.trim()?.takeIf { it.isNotBlank() } ?: "Bills",
        )
        // The quoted request carries no PIN or authorization id; those are added only at
        // execution.
        val quote = api.quoteBill(request)
        // The quote is checked before it is stored, so a PreparedBillPayment from this method
        // always holds a complete quote. A blank biller name shows the untrimmed biller code
        // instead.
        return PreparedBillPayment(
            request = request,
            quote = requireQuoteEvidence(quote),
            billerName = billerName.trim().ifBlank { billerCode },
        )
    }

    /**
     * The quote is checked again because a PreparedBillPayment can be built by other code. The fee
     * quote id and fingerprint are copied into the paid request, tying the payment to the fee the
     * user saw. Blank PIN or authorization id values are sent as null.
     */
    suspend fun executeBillPayment(
        prepared: PreparedBillPayment,
        pin: String? = null,
        authorizationId: String? = null,
    ): PaymentOperationResultView {
        val quote = requireQuoteEvidence(prepared.quote)
        return api.payBill(
            prepared.request.copy(
                pin = pin?.trim()?.takeIf { it.isNotBlank() },
                authorizationId = authorizationId?.trim()?.takeIf { it.isNotBlank() },
                feeQuoteId = quote.quoteId,
                feeQuoteFingerprint = quote.quoteFingerprint,
            )
        )
    }

    /**
     * Reads at most the first 200 organizations of each kind. An organization needs a shortCode or
     * code to stay in the list. The keyword probe passes anything with a code or the
     * canReceivePayments flag, so it only narrows entries that have a shortCode but no code.
     * Duplicates are collapsed by id, or by the first of shortCode and code when id is null.
     */
    internal suspend fun loadAvailableBillers(): List<OrganizationSummaryView> {
        // Falls back to all active organizations when none are typed as ORGANIZATION.
        return api.listOrganizations(type = "ORGANIZATION", active = true, page = 0, size = 200)
            .ifEmpty { api.listOrganizations(active = true, page = 0, size = 200) }
            .asSequence()
            .filter(ActiveBillerFilter)
            .filter { !it.shortCode.isNullOrBlank() || !it.code.isNullOrBlank() }
            .filter {
                // Null fields appear as the word "null" inside this string, which matches none of
                // the keywords.
                val probe = "${it.name} ${it.shortCode} ${it.type}".lowercase()
                probe.contains("biller") ||
                    probe.contains("utility") ||
                    probe.contains("electric") ||
                    probe.contains("water") ||
                    probe.contains("board") ||
                    it.canReceivePayments ||
                    !it.code.isNullOrBlank()
            }
            .distinctBy { it.id ?: firstNonBlank(it.shortCode, it.code).orEmpty() }
            .sortedWith(AvailableBillerComparator(this))
            .toList()
    }

    /**
     * Each call makes a new random idempotency key, so calling this twice sends two separate
     * operations. The provider code is sent as billerId, and currency defaults to "E".
     */
    suspend fun payAirtime(
        accountNumber: String,
        amount: String,
        currency: String = "E",
        reference: String? = null,
        description: String? = null,
        walletId: String? = null,
        customerRef: String? = null,
        providerCode: String? = null,
        purchaseType: String? = null,
        spendingCategory: String? = "Airtime",
        pin: String? = null,
    ): PaymentOperationResultView {
        // The validated number is what gets sent.
        val canonicalAccountNumber = requireEswatiniMobileNumber(accountNumber, "Airtime recipient")
        return api.payAirtime(
            request = AirtimePaymentRequest(
                accountNumber = canonicalAccountNumber,
                amount = amount,
                currency = currency,
                reference = reference,
                description = description,
                idempotencyKey = "MOBILE-AIRTIME-${UUID.randomUUID()}",
                walletId = walletId,
                customerRef = customerRef,
                purchaseType = purchaseType,
                spendingCategory = spendingCategory,
                pin = pin,
                billerId = providerCode,
            )
        )
    }

    /**
     * A null channel is sent as an empty string rather than left out.
     */
    suspend fun listProductCatalog(
        channel: String? = "MOBILE_APP",
        search: String? = null,
    ): List<ProductServiceView> = api.listProductCatalog(channel = channel.orEmpty(), search = search)

    suspend fun listProductBalances(): List<ProductBalanceView> = api.getProductBalances()

    /**
     * Only a recipient phone number that is present is normalized; every other request field is
     * passed as given.
     */
    suspend fun purchaseProduct(
        productId: String,
        request: ProductPurchaseRequest,
    ): ProductPurchaseResponse = api.purchaseProduct(
        productId = productId,
        request = request.recipientPhoneNumber
            ?.let { request.copy(recipientPhoneNumber = requireEswatiniMobileNumber(it, "Product recipient")) }
            ?: request,
    )

    /**
     * Resolves the merchant first and fails with "Merchant could not be verified." when no
     * identifier variant gives a usable result. The request then carries the till, unit and
     * shortcode the server resolved rather than what the user typed. The quote is checked before
     * it is returned, as in the bill flow.
     */
    suspend fun quoteMerchantPayment(
        merchantIdentifier: String,
        amount: String,
        currency: String = "E",
        reference: String? = null,
        walletId: String? = null,
        customerRef: String? = null,
        spendingCategory: String? = "Merchant",
        operationId: String,
    ): PreparedMerchantPayment {
        val resolvedMerchant = resolveMerchantForPayment(merchantIdentifier)
            ?: throw IllegalArgumentException("Merchant could not be verified.")
        val canonicalTill = merchantResolvedTillNumber(resolvedMerchant)
        val canonicalUnit = merchantResolvedUnitCode(resolvedMerchant)
        val canonicalShortcode = merchantResolvedOrganizationShortCode(resolvedMerchant)
        // The canonical identifier is used only as the last fallback for the display name below;
        // the request itself carries the three resolved codes.
        val canonicalMerchantIdentifier = firstNonBlank(
            canonicalTill,
            canonicalUnit,
            canonicalShortcode,
            merchantIdentifier,
        ) ?: merchantIdentifier
        // The same trimmed operation id serves as the idempotency key and, through its last 36
        // characters, as the correlation id. Example: "pay-" followed by a 36-character UUID gives
        // "corr-" plus that UUID.
        val stableOperationId = requireStableOperationId(operationId)
        val request = MerchantPaymentRequest(
            shortcode = canonicalShortcode,
            tillNumber = canonicalTill,
            unitCode = canonicalUnit,
            amount = amount.trim(),
            currency = currency.trim(),
            reference = reference?.trim()?.takeIf { it.isNotBlank() },
            idempotencyKey = stableOperationId,
            customerRef = customerRef?.trim()?.takeIf { it.isNotBlank() },
            walletId = walletId?.trim()?.takeIf { it.isNotBlank() },
            correlationId = "corr-${stableOperationId.takeLast(36)}",
            holdOnly = false,
            spendingCategory = spendingCategory?.trim()?.takeIf { it.isNotBlank() } ?: "Merchant",
        )
        val quote = requireQuoteEvidence(api.quoteMerchant(request))
        // The display name prefers the resolved merchant name, then till, then unit, then the
        // canonical identifier.
        val merchantDisplayName = firstNonBlank(
            merchantResolvedName(resolvedMerchant),
            canonicalTill,
            canonicalUnit,
            canonicalMerchantIdentifier,
        ) ?: canonicalMerchantIdentifier
        return PreparedMerchantPayment(
            request = request,
            quote = quote,
            merchantName = merchantDisplayName,
        )
    }

    /**
     * Re-checks the stored quote and adds the PIN, authorization id and fee quote evidence to the
     * quoted request, as executeBillPayment does. Blank PIN or authorization values are sent as
     * null.
     */
    suspend fun executeMerchantPayment(
        prepared: PreparedMerchantPayment,
        pin: String? = null,
        authorizationId: String? = null,
    ): PaymentOperationResultView {
        val quote = requireQuoteEvidence(prepared.quote)
        return api.payMerchant(
            prepared.request.copy(
                pin = pin?.trim()?.takeIf { it.isNotBlank() },
                authorizationId = authorizationId?.trim()?.takeIf { it.isNotBlank() },
                feeQuoteId = quote.quoteId,
                feeQuoteFingerprint = quote.quoteFingerprint,
            ),
        )
    }

    /**
     * Uses the same variant search as payment, and a null result becomes a 404 ApiException.
     */
    suspend fun resolveMerchant(identifier: String): MerchantResolveView =
        resolveMerchantForPayment(identifier).orNotFound()

    /**
     * Builds one NPS outbound request from destination details whose rules depend on the
     * destination type. A mobile-money account is validated as a local number, a bank account is
     * also sent in bankAccountNumber, and the spending category follows the type. participantCode
     * fills participantCode, bankCode and destinationNetwork. A fresh correlation id is made on
     * every call.
     */
    suspend fun outboundNpsTransfer(
        customerRef: String?,
        participantId: String?,
        participantCode: String?,
        destinationType: NpsDestinationType,
        destinationAccount: String?,
        beneficiaryName: String,
        amount: String?,
        currency: String? = "E",
        reference: String? = null,
        walletId: String? = null,
        pin: String? = null,
        authorizationId: String? = null,
        idempotencyKey: String? = null,
    ): NpsOutboundResultView {
        // A caller that retries must pass the same key to repeat the same value; otherwise every
        // call sends a new random key.
        val requestKey = idempotencyKey?.trim()?.takeIf { it.isNotBlank() }
            ?: "MOBILE-NPS-${UUID.randomUUID()}"
        // For non-mobile destinations the account is passed as given, not trimmed; a null account
        // becomes an empty destinationAccount.
        val safeDestinationAccount = if (destinationType == NpsDestinationType.MOBILE_MONEY) {
            requireEswatiniMobileNumber(destinationAccount, "Mobile-money destination")
        } else {
            destinationAccount
        }
        val safeBeneficiaryName = beneficiaryName.trim()
        // require throws IllegalArgumentException with this message before any network call.
        require(safeBeneficiaryName.isNotBlank()) { "Beneficiary name is required" }
        return api.outboundNpsTransfer(
            NpsOutboundTransferRequest(
                participantId = participantId.orEmpty(),
                participantCode = participantCode.orEmpty(),
                customerRef = customerRef.orEmpty(),
                bankCode = participantCode,
                destinationNetwork = participantCode.orEmpty(),
                destinationType = destinationType.name,
                destinationAccount = safeDestinationAccount.orEmpty(),
                beneficiaryName = safeBeneficiaryName,
                bankAccountNumber = if (destinationType == NpsDestinationType.BANK) safeDestinationAccount else null,
                amount = amount.orEmpty(),
                currency = currency,
                idempotencyKey = requestKey,
                reference = reference,
                correlationId = newNpsCorrelationId(),
                walletId = walletId,
                spendingCategory = if (destinationType == NpsDestinationType.BANK) {
                    "Bank Payments"
                } else {
                    "Mobile Money"
                },
                pin = pin,
                authorizationId = authorizationId,
            ),
        )
    }

    /**
     * Validates every input before asking for a quote: the reference (null is checked as empty),
     * the customer number, a non-blank agent and a non-blank wallet. The quote is then checked
     * against the trimmed amount and wallet. The prepared result takes agent, amount and wallet
     * from the quote rather than from the inputs, so later steps act on what was quoted.
     */
    suspend fun prepareAgentWithdrawal(
        agentIdentifier: String,
        customerMsisdn: String?,
        amount: String,
        walletId: String,
        notes: String? = null,
        transactionReference: String?,
    ): PreparedAgentWithdrawal {
        val stableReference = requireStableAgentWithdrawTransactionReference(transactionReference.orEmpty())
        val safeCustomerMsisdn = requireEswatiniMobileNumber(customerMsisdn, "Customer mobile number")
        val safeAgentIdentifier = agentIdentifier.trim()
        require(safeAgentIdentifier.isNotBlank()) { "Agent identifier is required." }
        val amountNorm = amount.trim()
        val walletNorm = walletId.trim()
        require(walletNorm.isNotBlank()) { "A wallet is required for agent cash-out." }
        val quote = requireAgentWithdrawQuoteEvidence(
            api.getAgentWithdrawQuote(
                agentIdentifier = safeAgentIdentifier,
                customerMsisdn = safeCustomerMsisdn,
                amount = amountNorm,
                walletId = walletNorm,
                transactionReference = stableReference,
            ),
            expectedAmount = amountNorm,
            expectedWalletId = walletNorm,
        )
        // agentIdentifier is set from the quote's agent code, so the agent-match check in
        // executeAgentWithdrawal holds for an unchanged prepared value.
        return PreparedAgentWithdrawal(
            transactionReference = stableReference,
            agentIdentifier = quote.agentCode.orEmpty().trim(),
            customerMsisdn = safeCustomerMsisdn,
            amount = quote.amount.orEmpty().trim(),
            walletId = quote.walletId.orEmpty().trim(),
            notes = notes?.trim().takeIf { !it.isNullOrBlank() },
            quote = quote,
        )
    }

    /**
     * Always asks for page 0. Entries without an agent code are dropped after loading, so fewer
     * than size results can come back.
     */
    suspend fun searchAgentDirectory(
        search: String? = null,
        size: Int = 12,
    ): List<AgentDirectoryEntryView> =
        api.listAgentDirectory(search = search, page = 0, size = size)
            .filter { !it.agentCode.isNullOrBlank() }
    /**
     * size is forced into 1..12, so 0 asks for one agent and 50 for twelve. The server call takes
     * no size, so trimming happens here after duplicate codes, compared trimmed and uppercased,
     * are removed. Contact numbers are masked by the conversion.
     */
    suspend fun findNearbyAgents(
        latitude: Double,
        longitude: Double,
        radiusKm: Double = 10.0,
        size: Int = 6,
    ): List<AgentDirectoryEntryView> =
        api.listNearbyAgents(latitude = latitude, longitude = longitude, radiusKm = radiusKm)
            .map { it.toAgentDirectoryEntry() }
            .filter { !it.agentCode.isNullOrBlank() }
            .distinctBy { it.agentCode.orEmpty().trim().uppercase() }
            .take(size.coerceIn(1, 12))

    /**
     * Re-checks the reference, customer number and quote before sending, so a prepared value
     * changed after preparation is rejected. The payload takes amount, wallet and agent from the
     * quote. The server's response is then checked against the reference, agent, customer and
     * quote before it is returned.
     */
    suspend fun executeAgentWithdrawal(
        prepared: PreparedAgentWithdrawal,
        customerPin: String?,
        authorizationId: String? = null,
    ): AgentTransactionResultView {
        val transactionReference = requireStableAgentWithdrawTransactionReference(prepared.transactionReference)
        val customerMsisdn = requireEswatiniMobileNumber(prepared.customerMsisdn, "Customer mobile number")
        val quote = requireAgentWithdrawQuoteEvidence(prepared.quote, prepared.amount, prepared.walletId)
        // The quote must have been issued for the same agent the withdrawal was prepared for.
        val quotedAgentCode = quote.agentCode.orEmpty().trim()
        require(quotedAgentCode.equals(prepared.agentIdentifier.trim(), ignoreCase = true)) {
            "The approved agent cash-out quote does not match the prepared agent destination."
        }
        val response = api.withdrawFromAgent(
            AgentWithdrawRequestPayload(
                transactionReference = transactionReference,
                agentIdentifier = quotedAgentCode,
                customerMsisdn = customerMsisdn,
                amount = quote.amount.orEmpty().trim(),
                notes = prepared.notes,
                customerPin = customerPin?.trim()?.takeIf { it.isNotBlank() },
                walletId = quote.walletId.orEmpty().trim(),
                authorizationId = authorizationId?.trim()?.takeIf { it.isNotBlank() },
                feeQuoteId = quote.quoteId?.trim(),
                feeQuoteFingerprint = quote.quoteFingerprint?.trim(),
            )
        )
        return requireAgentWithdrawResultMatchesQuote(
            response,
            expectedTransactionReference = transactionReference,
            expectedAgentCode = quotedAgentCode,
            expectedCustomerMsisdn = customerMsisdn,
            quote = quote,
        )
    }

    /**
     * The loan, servicing and overdraft reads below turn a null client result into a 404
     * ApiException through orNotFound.
     */
    suspend fun getLoanOffers(): LoanOfferResponseView = api.getLoanOffers().orNotFound()

    suspend fun listMyLoans(): List<CustomerLoanView> = api.listMyLoans()

    suspend fun getMyLoanServicing(loanId: String): LoanServicingView = api.getMyLoanServicing(loanId).orNotFound()

    suspend fun getMyOverdraft(): OverdraftView = api.getMyOverdraft().orNotFound()

    suspend fun applyLoan(
        amount: String,
        term: Int,
        productId: Long? = null,
        expectedDisbursementDate: String? = null,
        pin: String? = null,
        idempotencyKey: String? = null,
        topup: Boolean = false,
        loanIdToClose: Long? = null,
    ): LoanApplicationResponseView = api.applyLoan(
        LoanApplyRequestView(
            amount = amount.toDouble(),
            term = term,
            productId = productId,
            expectedDisbursementDate = expectedDisbursementDate,
            pin = pin,
            idempotencyKey = idempotencyKey,
            topup = topup.takeIf { it },
            loanIdToClose = loanIdToClose,
        )
    )

    /**
     * The same Double conversion applies, so an unparsable amount fails here before any request is
     * made.
     */
    suspend fun applyExternalLoan(
        amount: String,
        termMonths: Int,
        offerId: String? = null,
        productName: String? = null,
        lenderId: Long? = null,
        pin: String? = null,
        idempotencyKey: String? = null,
    ): ExternalLoanApplicationResponseView = api.applyExternalLoan(
        ExternalLoanApplicationRequestView(
            amount = amount.toDouble(),
            termMonths = termMonths,
            offerId = offerId,
            productName = productName,
            lenderId = lenderId,
            pin = pin,
            idempotencyKey = idempotencyKey,
        )
    )

    /**
     * Amount is converted to Double. The idempotency and correlation ids are sent only when the
     * caller supplies them; none are generated here.
     */
    suspend fun makeLoanRepayment(
        loanRef: String,
        amount: String,
        currency: String,
        walletId: String? = null,
        reference: String? = null,
        idempotencyKey: String? = null,
        correlationId: String? = null,
        pin: String? = null,
    ): LoanRepaymentResponseView = api.makeLoanRepayment(
        LoanRepaymentRequestPayloadView(
            loanRef = loanRef,
            amount = amount.toDouble(),
            currency = currency,
            idempotencyKey = idempotencyKey,
            correlationId = correlationId,
            reference = reference,
            walletId = walletId,
            pin = pin,
        )
    )

    suspend fun listCustomerInvoices(
        status: String? = null,
        query: String? = null,
        page: Int = 0,
        size: Int = 30,
    ): List<CustomerInvoiceView> = api.listCustomerInvoices(status, query, page, size)

    /**
     * Blank wallet id and PIN become null; the amount is passed untrimmed.
     */
    suspend fun payCustomerInvoice(
        invoiceId: String,
        amount: String,
        walletId: String? = null,
        pin: String? = null,
    ): CustomerInvoicePaymentView = api.payCustomerInvoice(
        invoiceId,
        CustomerInvoicePaymentRequest(
            amount = amount,
            walletId = walletId?.trim()?.takeIf { it.isNotBlank() },
            pin = pin?.trim()?.takeIf { it.isNotBlank() },
        ),
    )

    suspend fun getProfileSecurityStatus(): ProfileSecurityStatusView = api.getProfileSecurityStatus()

    suspend fun enrollOverdraft(): ProfileSecurityStatusView = api.enrollOverdraft()

    suspend fun requireTotpOnNextLogin(): ProfileSecurityStatusView = api.requireTotpOnNextLogin()

    suspend fun disableTotp(): ProfileSecurityStatusView = api.disableTotp()

    /**
     * pin and confirmPin are passed as given; this method does not compare them.
     */
    suspend fun enrollTransactionPin(
        pin: String,
        confirmPin: String,
    ): ProfileSecurityStatusView = api.enrollTransactionPin(pin, confirmPin)

    suspend fun requestTransactionPinReset(
        reason: String,
        lastTransactionReference: String?,
        identityConfirmation: String?,
        preferredContact: String?,
    ): ProfileSecurityStatusView = api.requestTransactionPinReset(
        reason = reason,
        lastTransactionReference = lastTransactionReference,
        identityConfirmation = identityConfirmation,
        preferredContact = preferredContact,
    )

    suspend fun completeTransactionPinReset(
        oldPin: String,
        pin: String,
        confirmPin: String,
    ): ProfileSecurityStatusView = api.completeTransactionPinReset(oldPin, pin, confirmPin)

    /**
     * The mode string is passed through without checking.
     */
    suspend fun updateCustomerPortalWebLoginMode(mode: String): ProfileSecurityStatusView =
        api.updateCustomerPortalWebLoginMode(mode)

    suspend fun getMobileWebLoginRequest(requestId: String): MobileWebLoginRequestView =
        api.getMobileWebLoginRequest(requestId)

    suspend fun approveMobileWebLoginRequest(requestId: String): MobileWebLoginRequestView =
        api.approveMobileWebLoginRequest(requestId)

    suspend fun denyMobileWebLoginRequest(requestId: String): MobileWebLoginRequestView =
        api.denyMobileWebLoginRequest(requestId)

    suspend fun listMyRecordAccessRequests(): List<RecordAccessRequestView> = api.listMyRecordAccessRequests()

    suspend fun approveMyRecordAccessRequest(
        requestId: String,
        notes: String? = null,
    ): RecordAccessRequestView = api.approveMyRecordAccessRequest(requestId, notes)

    suspend fun rejectMyRecordAccessRequest(
        requestId: String,
        notes: String? = null,
    ): RecordAccessRequestView = api.rejectMyRecordAccessRequest(requestId, notes)

    /**
     * Defaults to the first page of 20.
     */
    suspend fun getMyNotifications(
        page: Int = 0,
        size: Int = 20,
    ): NotificationPageView = api.getMyNotifications(page = page, size = size)

    suspend fun markNotificationRead(id: String) {
        api.markNotificationRead(id)
    }

    /**
     * Null preferences become a 404 ApiException.
     */
    suspend fun getNotificationPreferences(): NotificationPreferencesView = api.getNotificationPreferences().orNotFound()

    /**
     * Null arguments are passed as null, letting the client leave those channels as they are.
     */
    suspend fun updateNotificationPreferences(
        emailEnabled: Boolean? = null,
        smsEnabled: Boolean? = null,
        inAppEnabled: Boolean? = null,
    ): NotificationPreferencesView = api.updateNotificationPreferences(
        emailEnabled = emailEnabled,
        smsEnabled = smsEnabled,
        inAppEnabled = inAppEnabled,
    ).orNotFound()

    suspend fun registerPushToken(
        token: String,
        platform: String,
    ) {
        api.registerPushToken(token, platform)
    }

    suspend fun unregisterPushToken(token: String) {
        api.unregisterPushToken(token)
    }

    suspend fun listApprovalDevices(): List<ApprovalDeviceView> = api.listApprovalDevices()

    suspend fun enrollApprovalDevice(request: ApprovalDeviceEnrollmentRequest): ApprovalDeviceView =
        api.enrollApprovalDevice(request).orNotFound()

    suspend fun rotateApprovalDeviceToken(deviceId: String, pushToken: String): ApprovalDeviceView =
        api.rotateApprovalDeviceToken(deviceId, pushToken).orNotFound()

    suspend fun listTransactionAuthorizations(status: String? = null): List<TransactionAuthorizationView> =
        api.listTransactionAuthorizations(status)

    /**
     * cacheBust is passed through as given.
     */
    suspend fun getTransactionAuthorization(
        authorizationId: String,
        cacheBust: String? = null,
    ): TransactionAuthorizationView = api.getTransactionAuthorization(authorizationId, cacheBust)

    suspend fun approveTransactionAuthorization(
        authorizationId: String,
        request: TransactionAuthorizationDecisionRequest,
    ): TransactionAuthorizationView = api.approveTransactionAuthorization(authorizationId, request)


    suspend fun denyTransactionAuthorization(authorizationId: String, request: TransactionAuthorizationDenyRequest): TransactionAuthorizationView = api.denyTransactionAuthorization(authorizationId, request)

    suspend fun getMyProfile(): CustomerOnboardingProfileView {
        // Logs only that the fetch started, with no profile data.
        Log.i(logTag, "Fetching customer onboarding profile")
        return api.getMyOnboardingProfile().orNotFound()
    }

    suspend fun updateMyProfile(fullName: String? = null, firstName: String? = null, lastName: String? = null, phoneNumber: String? = null, email: String? = null, nationalId: String? = null, dateOfBirth: String? = null, address: String? = null): CustomerOnboardingProfileView {
        // Validate and normalise the mobile number before sending it to the backend
        val canonicalPhoneNumber = phoneNumber?.let { requireEswatiniMobileNumber(it, "Profile mobile number") }
        // The request is built positionally, so argument order must match
        // CustomerOnboardingUpdateRequest. Only the phone number is validated.
        return api.updateMyOnboardingProfile(CustomerOnboardingUpdateRequest(fullName, firstName, lastName, canonicalPhoneNumber, email, nationalId, dateOfBirth, address)).orNotFound()
    }

    /**
     * Returns the updated profile, and a null client result becomes a 404 ApiException.
     */
    suspend fun uploadProfileImage(fileName: String, contentType: String, bytes: ByteArray): CustomerOnboardingProfileView = api.uploadMyProfileImage(fileName, contentType, bytes).orNotFound()

    suspend fun getMyPreferences(): NotificationPreferencesView = api.getMyPreferences().orNotFound()

    suspend fun updateMyPreferences(emailNotificationsEnabled: Boolean? = null, smsNotificationsEnabled: Boolean? = null, inAppNotificationsEnabled: Boolean? = null, twoFactorEnabled: Boolean? = null, preferredLocale: String? = null): NotificationPreferencesView {
        // Positional construction again, in the order of the parameters above.
        return api.updateMyPreferences(CustomerPreferencesUpdateRequest(emailNotificationsEnabled, smsNotificationsEnabled, inAppNotificationsEnabled, twoFactorEnabled, preferredLocale)).orNotFound()
    }

    suspend fun submitMyOnboardingProfile(): KycProfileView = api.submitMyOnboardingProfile().orNotFound()

    suspend fun getMyKycProfile(): KycProfileView = api.getMyKycProfile().orNotFound()

    suspend fun submitMyKycProfile(): KycProfileView = api.submitMyKycProfile().orNotFound()

    suspend fun getMyKycDocuments(): List<KycDocumentView> = api.getMyKycDocuments()

    suspend fun uploadMyKycDocument(documentType: String, fileName: String, contentType: String, bytes: ByteArray, documentNumber: String? = null): KycDocumentView {
        return api.uploadMyKycDocument(documentType, fileName, contentType, bytes, documentNumber).orNotFound()
    }

    /**
     * The default link lifetime is 3600 seconds, one hour.
     */
    suspend fun getKycDocumentDownloadUrl(documentId: String, expiryInSeconds: Int = 3600): String = api.getKycDocumentDownloadUrl(documentId, expiryInSeconds).orNotFound()

    /**
     * Every field is forwarded positionally with no checks; any mix of target fields is left to
     * the server to accept or reject.
     */
    suspend fun createQrPaymentRequest(amount: String? = null, currency: String? = null, note: String? = null, expiresInMinutes: Int? = null, targetType: String? = null, tillNumber: String? = null, unitCode: String? = null, shortcode: String? = null, billerCode: String? = null, accountNumber: String? = null): QrPaymentRequestView = api.createQrPaymentRequest(amount, currency, note, expiresInMinutes, targetType, tillNumber, unitCode, shortcode, billerCode, accountNumber)

    suspend fun resolveQrPayload(payload: String): QrResolveView = api.resolveQrPayload(payload)

    /**
     * The payload is passed raw, so amount and target come from whatever it encodes unless amount
     * is given.
     */
    suspend fun payQrPayload(payload: String, amount: String? = null, walletId: String? = null, reference: String? = null, description: String? = null, pin: String? = null, authorizationId: String? = null): QrPayResultView = api.payQrPayload(payload, amount, walletId, reference, description, pin, authorizationId)

    suspend fun listMyQrRequests(status: String? = null, page: Int = 0, size: Int = 20): List<QrPaymentRequestView> = api.getMyQrRequests(status, page, size)

    /**
     * Statement quote and download link reads become a 404 ApiException when the client returns
     * null.
     */
    suspend fun getStatementRequestQuote(walletId: String? = null): StatementRequestQuoteView = api.getStatementRequestQuote(walletId).orNotFound()

    suspend fun requestStatementDelivery(fromDate: String, toDate: String, limit: Int? = null, walletId: String? = null): StatementDeliveryView {
        // The wallet id goes beside the request body rather than inside StatementRequest.
        return api.requestStatementDelivery(StatementRequest(fromDate, toDate, limit), walletId)
    }

    suspend fun listStatementRequests(walletId: String? = null, page: Int = 0, size: Int = 20): List<StatementRequestHistoryView> = api.listStatementRequests(walletId, page, size)

    suspend fun getStatementDownloadLink(feeReceiptNumber: String, walletId: String? = null): StatementDownloadView = api.getStatementDownloadLink(feeReceiptNumber, walletId).orNotFound()

    /**
     * open so subclasses can change how details are fetched; a missing receipt becomes a 404
     * ApiException.
     */
    open suspend fun getTransactionDetails(receiptNumber: String): TransactionDetailsView = api.getTransactionDetails(receiptNumber).orNotFound()

    open suspend fun createReversalRequest(originalTransactionId: String? = null, originalReference: String? = null, reasonCode: String, customerNarrative: String, idempotencyKey: String? = null): CustomerReversalResponseView {
        // Positional construction: either the original transaction id or the original reference
        // may be null.
        return api.createCustomerReversalRequest(CustomerReversalRequestView(originalTransactionId, originalReference, reasonCode, customerNarrative, idempotencyKey))
    }

    open suspend fun listMyReversalRequests(page: Int = 0, size: Int = 50): List<CustomerReversalResponseView> = api.listMyCustomerReversalRequests(page, size)

    /**
     * Returns the client's nullable bytes as they are, so callers must handle null.
     */
    suspend fun downloadTransactionReceiptPdf(receiptNumber: String): ByteArray? {
        return api.downloadTransactionReceiptPdf(receiptNumber)
    }

    suspend fun listBudgets(walletId: String? = null, fromDate: String? = null, toDate: String? = null): List<BudgetView> {
        return api.listBudgets(walletId, fromDate, toDate)
    }

    suspend fun getBudgetSummary(walletId: String? = null, fromDate: String? = null, toDate: String? = null): BudgetSummaryView {
        // A missing summary becomes a 404 ApiException.
        return api.getBudgetSummary(walletId, fromDate, toDate).orNotFound()
    }

    suspend fun createBudget(category: String, limitAmount: String, period: String? = null, icon: String? = null, startDate: String? = null, endDate: String? = null, walletId: String? = null): BudgetView {
        return api.createBudget(CreateBudgetRequest(category, limitAmount, period, icon, startDate, endDate, walletId))
    }

    suspend fun deleteBudget(budgetId: String) {
        api.deleteBudget(budgetId)
    }

    suspend fun updateBudget(budgetId: String, category: String? = null, limitAmount: String? = null, period: String? = null, icon: String? = null, startDate: String? = null, endDate: String? = null, walletId: String? = null, active: Boolean? = null): BudgetView {
        // Null fields are sent as null, and the order must match UpdateBudgetRequest.
        return api.updateBudget(budgetId, UpdateBudgetRequest(category, limitAmount, period, icon, startDate, endDate, walletId, active))
    }

    suspend fun listSavingsGoals(): List<SavingsGoalView> = api.listSavingsGoals()

    suspend fun createSavingsGoal(name: String, description: String, targetAmount: String, deadline: String, category: String, priority: String, currency: String): SavingsGoalView {
        return api.createSavingsGoal(
            CreateSavingsGoalRequest(
                name = name,
                description = description,
                targetAmount = targetAmount,
                deadline = deadline,
                category = category,
                priority = priority,
                currency = currency,
            )
        )
    }

    suspend fun depositSavingsGoal(goalId: String, amount: String, sourceWalletId: String? = null, reference: String? = null, description: String? = null): TransactionView {
        return api.depositSavingsGoal(
            goalId,
            SavingsGoalDepositRequest(
                amount = amount,
                sourceWalletId = sourceWalletId,
                reference = reference,
                description = description,
            )
        )
    }

    /**
     * The request is positional: amount, frequency, enabled, source wallet.
     */
    suspend fun configureSavingsGoalAutoSave(goalId: String, amount: String, frequency: String, enabled: Boolean, sourceWalletId: String?): SavingsGoalView =
        api.configureSavingsGoalAutoSave(goalId, SavingsGoalAutoSaveRequest(amount, frequency, enabled, sourceWalletId))

    suspend fun pauseSavingsGoal(goalId: String): SavingsGoalView = api.pauseSavingsGoal(goalId)

    suspend fun resumeSavingsGoal(goalId: String): SavingsGoalView = api.resumeSavingsGoal(goalId)

    suspend fun listSavingsGoalActivities(goalId: String, limit: Int = 20): List<SavingsGoalActivityView> {
        return api.listSavingsGoalActivities(goalId, limit)
    }

    suspend fun listGroupWallets(): List<GroupWalletView> = api.listGroupWallets()

    /**
     * A missing group wallet becomes a 404 ApiException.
     */
    suspend fun getGroupWallet(walletId: String): GroupWalletView = api.getGroupWallet(walletId).orNotFound()

    suspend fun createGroupWallet(name: String, description: String, goal: String, currency: String): GroupWalletView {
        return api.createGroupWallet(
            CreateGroupWalletRequest(
                name = name,
                description = description,
                goal = goal,
                currency = currency,
            )
        )
    }

    suspend fun contributeGroupWallet(
        walletId: String,
        amount: String,
        note: String? = null,
        sourceWalletId: String? = null,
        reference: String? = null,
        pin: String? = null,
    ): GroupWalletContributionResultView {
        // The target wallet id goes inside the positional request, not as a path argument as in
        // contributeToCampaign.
        return api.contributeGroupWallet(
            ContributeGroupWalletRequest(
                walletId,
                amount,
                note,
                sourceWalletId,
                reference,
                pin,
            ),
        )
    }

    suspend fun listContributionCampaigns(): List<ContributionCampaignView> {
        return api.listContributionCampaigns()
    }

    suspend fun getContributionCampaign(campaignId: String): ContributionCampaignView {
        // A missing campaign becomes a 404 ApiException.
        return api.getContributionCampaign(campaignId).orNotFound()
    }

    suspend fun contributeToCampaign(
        campaignId: String,
        amount: String,
        note: String? = null,
        sourceWalletId: String? = null,
        reference: String? = null,
        pin: String? = null,
    ): ContributionResultView {
        return api.contributeToCampaign(
            campaignId,
            ContributeCampaignRequest(amount, note, sourceWalletId, reference, pin),
        )
    }

    suspend fun listMyCampaignContributions(
        campaignId: String,
        page: Int = 0,
        size: Int = 20,
    ): List<ContributionView> {
        return api.listMyCampaignContributions(campaignId, page, size)
    }

    suspend fun getRewardsCatalog(): List<RewardCatalogItemView> {
        return api.getRewardsCatalog()
    }

    suspend fun getRewardsAccount(): RewardAccountView {
        return api.getRewardsAccount()
    }

    suspend fun getRewardsHistory(limit: Int = 30): List<RewardHistoryView> {
        return api.getRewardsHistory(limit)
    }

    suspend fun redeemReward(
        productId: String,
        points: Int? = null,
        reference: String? = null,
    ): RewardRedeemResponse {
        // Positional request with optional points and reference.
        return api.redeemReward(
            RewardRedeemRequest(
                productId,
                points,
                reference,
            ),
        )
    }

    /**
     * Builds the three balance rows. Available prefers the available balance, then current, then
     * the wallet balance, while current prefers current first. Amounts are reformatted, so
     * "1,250.50" shows as "1250.5" and a missing or unparsable value shows as "0". Currency is the
     * balance's, else the wallet's.
     */
    internal fun normalizeBalances(balance: BalanceView, wallet: WalletView): List<DashboardBalanceItem> {
        val currency = firstNonBlank(balance.currency, wallet.currency)
        val available = decimalString(
            parseAmount(firstNonBlank(balance.availableBalance, balance.currentBalance, wallet.balance)),
        )
        val current = decimalString(
            parseAmount(firstNonBlank(balance.currentBalance, balance.availableBalance, wallet.balance)),
        )
        val reserved = decimalString(parseAmount(balance.reservedAmount))
        return listOf(
            DashboardBalanceItem("available", "Available", available, currency),
            DashboardBalanceItem("current", "Current", current, currency),
            DashboardBalanceItem("reserved", "Reserved", reserved, currency),
        )
    }

    /**
     * Net flow is money in minus money out after the fill-in. Example: portfolio moneyIn "500.00"
     * with no moneyOut, and transaction totals out of 120, give in 500, out 120, net "380". The
     * date range comes only from the portfolio.
     */
    internal fun normalizeKpiSummary(
        balance: BalanceView,
        wallet: WalletView,
        transactions: List<TransactionView>,
        portfolio: WalletPortfolioSummaryView?,
    ): DashboardKpiSummary {
        val totals = computeTransactionTotals(transactions)
        // Portfolio figures win; the transaction totals fill in what the portfolio lacks.
        val moneyIn = parseAmount(portfolio?.moneyIn) ?: totals.moneyIn
        val moneyOut = parseAmount(portfolio?.moneyOut) ?: totals.moneyOut
        val net = moneyIn.subtract(moneyOut)
        val availableBalance = parseAmount(
            firstNonBlank(balance.availableBalance, balance.currentBalance, wallet.balance),
        )
        return DashboardKpiSummary(
            decimalString(availableBalance),
            decimalString(moneyIn),
            decimalString(moneyOut),
            decimalString(net),
            firstNonBlank(portfolio?.currency, balance.currency, wallet.currency),
            portfolio?.fromDate,
            portfolio?.toDate,
        )
    }

    /**
     * Turns wallet summaries into at most ten chips. A summary is primary when its primary flag
     * parses as true or when its id or account number equals the primary wallet's. A summary
     * without a balance borrows the primary balance only when it matches the primary wallet.
     */
    internal fun normalizeWalletChips(
        walletSummaries: List<WalletSummaryView>,
        primaryWallet: WalletView,
        primaryBalance: BalanceView,
    ): List<DashboardWalletChip> {
        // Without wallet summaries, show the primary wallet as the only chip.
        val source = walletSummaries.ifEmpty {
            listOf(
                WalletSummaryView(
                    primaryWallet.id,
                    primaryWallet.accountNumber,
                    primaryWallet.name,
                    primaryWallet.description,
                    firstNonBlank(primaryBalance.availableBalance, primaryWallet.balance),
                    firstNonBlank(primaryBalance.currency, primaryWallet.currency),
                    primaryWallet.status,
                    "true",
                    accountType = primaryWallet.accountType,
                ),
            )
        }
        // Chips are keyed by account number first, then id, then position, so index 0 with neither
        // gives "wallet-1". The !! cannot fail because the positional fallback is never blank.
        return source.mapIndexed { index, item ->
            val walletId = firstNonBlank(
                item.accountNumber?.trim()?.takeIf { it.isNotEmpty() },
                item.id?.trim(),
                "wallet-${index + 1}",
            )!!
            val matchesPrimary = (item.id != null && item.id == primaryWallet.id) ||
                (item.accountNumber != null && item.accountNumber == primaryWallet.accountNumber)
            // parseBoolean accepts "1", "y", "yes" and "true" in any case; anything else counts as
            // false.
            val isPrimary = parseBoolean(firstNonBlank(item.primary, item.isPrimary)) || matchesPrimary
            DashboardWalletChip(
                walletId,
                firstNonBlank(item.name, item.description, "Wallet")!!,
                (firstNonBlank(item.accountNumber, primaryWallet.accountNumber)).maskAccountNumber(),
                firstNonBlank(item.balance, if (matchesPrimary) primaryBalance.availableBalance else null),
                firstNonBlank(item.currency, primaryBalance.currency, primaryWallet.currency),
                item.accountType,
                isPrimary,
            )
        }.sortedWith(
            // Primary first, then the server's wallet sequence, then the title.
            WalletChipTitleComparator(WalletChipSequenceComparator(WalletChipPrimaryFirstComparator(), source, this)),
        ).take(10)
    }

    /**
     * Collects at most eight favorites in a LinkedHashMap, so insertion order is kept and
     * putIfAbsent keeps the first entry per key. Keys join the type with the lowercased label, so
     * two beneficiaries with the same name in different case collapse to one. Beneficiaries are
     * inserted before billers and fill the cap first.
     */
    internal fun normalizeFavorites(
        beneficiaries: List<BeneficiaryView>,
        billers: List<FavoriteBillerView>,
        transactions: List<TransactionView>,
    ): List<DashboardFavorite> {
        val deduped = LinkedHashMap<String, DashboardFavorite>()
        for (item in beneficiaries) {
            // A beneficiary without name, alias or number is skipped. When the label is the masked
            // number, the detail is dropped so it is not shown twice.
            val label = firstNonBlank(item.name, item.alias, item.mobileNumber.maskMobile()) ?: continue
            val detail = item.mobileNumber.maskMobile()
            val id = firstNonBlank(item.id, item.mobileNumber, "recipient:${label.lowercase(Locale.ROOT)}")!!
            val key = "RECIPIENT:${label.lowercase(Locale.ROOT)}"
            deduped.putIfAbsent(
                key,
                DashboardFavorite(id, DashboardFavoriteType.RECIPIENT, label, if (detail == label) null else detail),
            )
        }
        for (item in billers) {
            // The biller's account number is shown masked, keeping its last four characters.
            val label = firstNonBlank(item.billerName, item.billerCode) ?: continue
            val detail = item.accountNumber.maskAccountNumber()
            val id = firstNonBlank(item.id, item.billerCode, "biller:${label.lowercase(Locale.ROOT)}")!!
            val key = "BILLER:${label.lowercase(Locale.ROOT)}"
            deduped.putIfAbsent(key, DashboardFavorite(id, DashboardFavoriteType.BILLER, label, detail))
        }
        // With no saved favorites, suggest counterparties from recent transfers and payments.
        if (deduped.isEmpty()) {
            // The label is the reference, else the description. Types containing TRANSFER or SEND
            // are checked before PAY or BILL, so "BILL_TRANSFER" becomes a recipient suggestion.
            // Rows matching neither are ignored.
            for (tx in transactions) {
                val type = tx.type?.uppercase(Locale.ROOT) ?: ""
                val label = firstNonBlank(tx.reference, tx.description) ?: continue
                if (type.contains("TRANSFER") || type.contains("SEND")) {
                    val key = "RECENT_RECIPIENT:${label.lowercase(Locale.ROOT)}"
                    deduped.putIfAbsent(
                        key,
                        DashboardFavorite("recent-recipient-$key", DashboardFavoriteType.RECIPIENT, label, "Recent transfer"),
                    )
                } else if (type.contains("PAY") || type.contains("BILL")) {
                    val key = "RECENT_BILLER:${label.lowercase(Locale.ROOT)}"
                    deduped.putIfAbsent(
                        key,
                        DashboardFavorite("recent-biller-$key", DashboardFavoriteType.BILLER, label, "Recent payment"),
                    )
                }
            }
        }
        // The cap of eight applies after all sources, so a long beneficiary list can push every
        // biller out.
        return deduped.values.take(8).toList()
    }

    internal fun normalizeUpcomingObligations(
        recurringPayments: List<RecurringPaymentView>,
        reminders: List<ReminderView>,
    ): List<DashboardUpcomingObligation> {
        // Recurring payments take precedence; reminders are used only when there are none.
        if (recurringPayments.isNotEmpty()) {
            // Recurring items take their due date from the next payment date, else the end date.
            // Currency is left null for them.
            return recurringPayments.mapIndexed { index, item ->
                val id = firstNonBlank(item.id, "recurring-${index + 1}")!!
                val dayOfPeriod = parseInt(item.dayOfPeriod)
                // Example: frequency "MONTHLY" with day "15" gives "MONTHLY • Day 15". A day of
                // zero, a negative day or an unparsable day is left out. With neither part the
                // detail is null, not an empty string.
                val detail = buildList {
                    item.frequency?.takeIf { it.isNotBlank() }?.let { add(it) }
                    if (dayOfPeriod != null && dayOfPeriod > 0) {
                        add("Day $dayOfPeriod")
                    }
                }.joinToString(" \u2022 ").takeIf { it.isNotBlank() }
                DashboardUpcomingObligation(
                    id,
                    firstNonBlank(item.billerName, item.billerCode, "Scheduled payment")!!,
                    detail,
                    item.amount,
                    null,
                    firstNonBlank(item.nextPaymentDate, item.endDate),
                    item.status,
                )
            }.sortedWith(UpcomingObligationDueAtComparator()).take(8)
        }
        // Reminders take their due date from the first present of dueAt, dueDate, nextPaymentDate
        // and nextRunAt.
        return reminders.mapIndexed { index, item ->
            DashboardUpcomingObligation(
                firstNonBlank(item.id, "reminder-${index + 1}")!!,
                firstNonBlank(item.title, item.description, "Upcoming obligation")!!,
                item.description,
                item.amount,
                item.currency,
                firstNonBlank(item.dueAt, item.dueDate, item.nextPaymentDate, item.nextRunAt),
                item.status,
            )
        }.sortedWith(UpcomingObligationDueAtSecondComparator()).take(8)
    }

    /**
     * Keeps only beneficiaries whose number normalizes, dedupes by the normalized number so
     * different spellings of one number collapse, and returns at most eight. The label falls back
     * from name to alias to the number.
     */
    internal fun normalizeRecipientSuggestions(
        beneficiaries: List<BeneficiaryView>
    ): List<DashboardRecipientSuggestion> {
        if (beneficiaries.isEmpty()) {
            return emptyList()
        }

        return beneficiaries
            .mapNotNull { beneficiary ->
                val mobileNumber = normalizeEswatiniMobileNumber(beneficiary.mobileNumber) ?: return@mapNotNull null
                val displayLabel = firstNonBlank(
                    beneficiary.name,
                    beneficiary.alias,
                    mobileNumber
                ) ?: mobileNumber
                DashboardRecipientSuggestion(
                    id = firstNonBlank(beneficiary.id, mobileNumber) ?: mobileNumber,
                    label = displayLabel,
                    mobileNumber = mobileNumber
                )
            }
            .distinctBy { suggestion -> suggestion.mobileNumber }
            .take(8)
    }

    /**
     * A deal is dropped unless it has an id (deal id or product id), headline, body,
     * call-to-action label and deep link. All text is trimmed, and a missing or unparsable
     * priority counts as 0. The result is sorted and capped at twenty.
     */
    internal fun normalizeHotDeals(deals: List<ProductDealView>): List<DashboardHotDeal> {
        if (deals.isEmpty()) {
            return emptyList()
        }

        return deals
            .mapNotNull { deal ->
                val dealId = firstNonBlank(deal.dealId, deal.productId) ?: return@mapNotNull null
                val headline = firstNonBlank(deal.headline) ?: return@mapNotNull null
                val body = firstNonBlank(deal.body) ?: return@mapNotNull null
                val ctaLabel = firstNonBlank(deal.ctaLabel) ?: return@mapNotNull null
                val deepLink = firstNonBlank(deal.deepLink) ?: return@mapNotNull null
                DashboardHotDeal(
                    id = dealId,
                    productId = firstNonBlank(deal.productId),
                    headline = headline,
                    body = body,
                    badge = firstNonBlank(deal.badge),
                    imageUrl = firstNonBlank(deal.imageUrl),
                    ctaLabel = ctaLabel,
                    deepLink = deepLink,
                    priority = parseInt(deal.priority) ?: 0,
                    startAt = firstNonBlank(deal.startAt),
                    endAt = firstNonBlank(deal.endAt),
                    locale = firstNonBlank(deal.locale)
                )
            }
            .sortedWith(HotDealHeadlineComparator(HotDealPriorityComparator()))
            .take(20)
    }

    /**
     * The organization itself is fetched before the concurrent loads start. A missing organization
     * id throws IllegalStateException inside coroutineScope, which cancels the three running
     * loads. Transactions are loaded only after the unit choice is known, for up to 25 rows of
     * that unit. The final build runs on Dispatchers.Default.
     */
    internal suspend fun loadOrganizationDashboard(): CustomerDashboard = coroutineScope {
        val organization = api.getMyOrganization()

        // Profile, assigned units and wallet summary load concurrently
        val profileDeferred = async { loadOrganizationProfile() }
        val unitsDeferred = async { loadAssignedUnitsDeferred() }
        val walletSummaryDeferred = async { loadOrgWalletSummary() }

        val organizationId = organization.id
            ?: throw IllegalStateException("Organization account is missing an ID.")
        // The organization id is remembered only when a store exists.
        organizationScopeStore?.writeOrganizationId(organizationId)

        // Admin units are only fetched when no units are assigned
        val assignedUnits = unitsDeferred.await()
        // An admin-unit failure other than an expired session gives an empty list instead of
        // failing the dashboard.
        val adminUnits =
            if (assignedUnits.isNotEmpty()) emptyList() else optionalApiCall(emptyList()) { loadAdminUnits(organizationId) }

        // Units without an id are dropped before deduplication, so the unit chooser and chips only
        // see addressable units.
        val organizationUnits = (assignedUnits + adminUnits)
            .filter { unit -> unit.id != null }
            .distinctBy { unit -> unit.id }
        val selectedUnitId = resolveSelectedOrganizationUnitId(organizationUnits)
        // The result is written even when null, which leaves no unit selected when the
        // organization has no units.
        organizationScopeStore?.writeSelectedUnitId(selectedUnitId)

        val walletSummary = walletSummaryDeferred.await()
        val recipientList = loadOrganizationTransactions(
            limit = 25,
            organizationUnitId = selectedUnitId
        )

        val profile = profileDeferred.await()

        withContext(Dispatchers.Default) {
            buildOrganizationDashboard(
                organization = organization,
                orgWalletSummary = walletSummary,
                organizationUnits = organizationUnits,
                selectedUnitId = selectedUnitId,
                orgTransactions = recipientList,
                orgProfile = profile
            )
        }
    }

    /**
     * All five loads run at once inside coroutineScope; each falls back to null or empty on a
     * failure, except an expired session, which cancels the rest and is rethrown from here.
     */
    internal suspend fun loadOrganizationSupplementary(baseDashboard: CustomerDashboard): CustomerDashboardSupplementary = coroutineScope {
        // Each load starts before any await. The awaits then collect results in a fixed order, so
        // a slow first load does not delay the others.
        val orgProfileDeferred = async { loadOrgProfileForSupplementary() }
        val unitBalancesDeferred = async { fetchOrgWalletSummary() }
        val payoutsDeferred = async { fetchOrgPayouts() }
        val settlementsDeferred = async { fetchOrgSettlements() }
        val assignedUnitsDeferred = async { loadAssignedOrganizationUnits() }
        val orgProfile = orgProfileDeferred.await()
        val orgWalletSummary = unitBalancesDeferred.await()
        val payouts = payoutsDeferred.await()
        val settlements = settlementsDeferred.await()
        val assignedUnits = assignedUnitsDeferred.await()

        withContext(Dispatchers.Default) {
            buildOrganizationSupplementary(
                orgWalletSummary = orgWalletSummary,
                payoutBatches = payouts,
                settlementBatches = settlements,
                orgProfile = orgProfile,
                organizationUnits = assignedUnits,
            )
        }
    }

    protected suspend fun loadOrganizationWalletTransactions(walletId: String?, limit: Int): List<TransactionView> {
        // A numeric wallet id selects an organization unit and is remembered as the current selection.
        val requestedUnitId = walletId?.trim()?.toIntOrNull()
        // Example: "12" selects unit 12 and stores it. "abc" or null reads the stored unit, and
        // with none stored the whole organization is searched.
        requestedUnitId?.let { organizationScopeStore?.writeSelectedUnitId(it) }
        val unitId = requestedUnitId ?: organizationScopeStore?.readSelectedUnitId()
        return loadOrganizationTransactions(limit = limit, organizationUnitId = unitId)
    }

    private suspend fun loadOrganizationTransactions(limit: Int, organizationUnitId: Int?): List<TransactionView> {
        // Always page 0, with the size forced into 1..100, so a limit of 0 asks for one row.
        val request = OrganizationTransactionSearchRequest(page = 0, size = limit.coerceIn(1, 100))
        val response = if (organizationUnitId != null) {
            api.searchOrgUnitTransactions(request, organizationUnitId)
        } else {
            api.searchOrgTransactions(request)
        }
        // The first non-null of items, content and results is used, so responses shaped in any of
        // the three ways work.
        val rows = response.items ?: response.content ?: response.results ?: emptyList()
        return rows.map { mapOrganizationTransaction(it) }
    }

    private fun resolveSelectedOrganizationUnitId(organizationUnits: List<OrganizationUnitView>): Int? {
        // Prefer the persisted unit while it is still assigned, then the default unit, then the first one.
        val persisted = organizationScopeStore?.readSelectedUnitId()
        if (persisted != null && organizationUnits.any { it.id == persisted }) {
            return persisted
        }
        // Example: persisted unit 7 that is no longer assigned, with units [3 marked default, 5],
        // gives 3. With no default unit the first unit is used, and an empty list gives null.
        return organizationUnits.firstOrNull { it.defaultUnit == true }?.id ?: organizationUnits.firstOrNull()?.id
    }

    /**
     * Presents the organization, or the selected unit, as a wallet. Balance is the closing
     * balance, else net change, else "0", and currency defaults to "SZL". The account number
     * prefers the unit's till, then paybill, then the organization short code or id. The wallet id
     * is always the organization id, not the unit id.
     */
    fun mapOrganizationWallet(
        organization: OrganizationSummaryView,
        summary: OrgWalletSummaryView,
        selectedUnit: OrganizationUnitView?,
    ): WalletView {
        val currentBalance = firstNonBlank(summary.closingBalance, summary.netChange, "0")
        val currency = firstNonBlank(summary.currency, "SZL")
        val accountNumber = firstNonBlank(
            selectedUnit?.tillNumber,
            selectedUnit?.paybillNumber,
            organization.shortCode,
            organization.id?.toString(),
        )
        val displayName = firstNonBlank(selectedUnit?.name, organization.name, "Organization Account")
        val accountType = firstNonBlank(selectedUnit?.unitType, organization.type, "ORGANIZATION")

        return WalletView(
            id = organization.id?.toString(),
            balance = currentBalance,
            currency = currency,
            accountNumber = accountNumber,
            name = displayName,
            accountType = accountType,
            status = if (organization.active == false) "INACTIVE" else "ACTIVE",
            description = firstNonBlank(selectedUnit?.unitType, "ORGANIZATION"),
        )
    }

    fun mapOrganizationBalance(
        summary: OrgWalletSummaryView,
        fallbackAccountNumber: String?,
    ): BalanceView {
        // Current and available use the same fallback chain, so they are always equal.
        val closingBalance = firstNonBlank(summary.closingBalance, summary.netChange, "0")
        val availableBalance = firstNonBlank(summary.closingBalance, summary.netChange, "0")
        // The summary carries no reserved amount (closing less net is only the opening balance),
        // so none is reported.
        return BalanceView(
            currentBalance = closingBalance,
            availableBalance = availableBalance,
            currency = firstNonBlank(summary.currency, "SZL"),
            accountNumber = fallbackAccountNumber,
        )
    }


    /**
     * One chip per unit with an id, in the given order, capped at ten. A unit without its own
     * balance entry shows the organization's closing balance. toMap keeps the last entry when unit
     * ids repeat. Only the selected unit is marked primary, so none is when selectedUnitId is
     * null.
     */
    internal fun mapOrganizationWalletChips(
        organizationUnits: List<OrganizationUnitView>,
        walletSummary: OrgWalletSummaryView,
        selectedUnitId: Int?
    ): List<DashboardWalletChip> {
        val balanceByUnitId = walletSummary.unitBalances
            .mapNotNull { entry -> entry.unitId?.let { it to entry } }
            .toMap()

        return organizationUnits
            .mapNotNull { unit ->
                val unitId = unit.id ?: return@mapNotNull null
                val balance = balanceByUnitId[unitId]
                DashboardWalletChip(
                    walletId = unitId.toString(),
                    title = firstNonBlank(unit.name, unit.unitCode, "Unit $unitId") ?: "Unit $unitId",
                    maskedAccountNumber = (firstNonBlank(unit.tillNumber, unit.paybillNumber, unit.unitCode)).maskAccountNumber(),
                    balance = firstNonBlank(balance?.balance, walletSummary.closingBalance, "0"),
                    currency = firstNonBlank(balance?.currency, walletSummary.currency, "SZL"),
                    accountType = firstNonBlank(unit.unitType, "UNIT"),
                    isPrimary = selectedUnitId == unitId
                )
            }
            .take(10)
    }

    /**
     * Values are passed through as strings, not parsed and reformatted as normalizeKpiSummary
     * does. Missing figures become "0" and currency defaults to "SZL".
     */
    internal fun mapOrganizationKpiSummary(summary: OrgWalletSummaryView): DashboardKpiSummary {
        return DashboardKpiSummary(
            availableBalance = firstNonBlank(summary.closingBalance, "0") ?: "0",
            moneyIn = firstNonBlank(summary.totalInflow, "0") ?: "0",
            moneyOut = firstNonBlank(summary.totalOutflow, "0") ?: "0",
            netFlow = firstNonBlank(summary.netChange, "0") ?: "0",
            currency = firstNonBlank(summary.currency, "SZL")
        )
    }

    /**
     * Maps an organization row to the customer transaction shape. Each field takes the first
     * present source, for example reference from reference, external reference, then receipt
     * number. Direction is always derived from type, description and amount.
     */
    private fun mapOrganizationTransaction(tx: OrganizationTransactionDetailsView): TransactionView {
        return TransactionView(
            id = firstNonBlank(tx.id, tx.receiptNumber),
            type = firstNonBlank(tx.transactionType, tx.type),
            direction = deriveOrganizationTransactionDirection(
                firstNonBlank(tx.transactionType, tx.type),
                tx.description,
                firstNonBlank(tx.amount, tx.totalAmount)
            ),
            amount = firstNonBlank(tx.amount, tx.totalAmount),
            currency = firstNonBlank(tx.currency, "SZL"),
            reference = firstNonBlank(tx.reference, tx.externalRef, tx.receiptNumber),
            description = firstNonBlank(tx.description, tx.payeeName, tx.payerName, tx.reference, tx.receiptNumber),
            timestamp = firstNonBlank(tx.completedAt, tx.createdAt, tx.timestamp),
            status = firstNonBlank(tx.status),
            balanceAfter = firstNonBlank(tx.balanceAfter)
        )
    }

    /**
     * Prefixes keep a payout and a settlement with the same numeric id from colliding. Items
     * without an id are dropped, and status defaults to PENDING_APPROVAL for payouts and PENDING
     * for settlements. Both lists are merged, sorted by due date and capped at eight.
     */
    internal fun mapOrganizationUpcomingObligations(
        payouts: List<OrganizationPayoutBatchView>,
        settlements: List<OrganizationSettlementBatchView>
    ): List<DashboardUpcomingObligation> {
        val payoutItems = payouts.mapNotNull { payout ->
            val id = payout.id ?: return@mapNotNull null
            DashboardUpcomingObligation(
                id = "payout-$id",
                title = firstNonBlank(payout.name, "Pending payout batch") ?: "Pending payout batch",
                detail = firstNonBlank(payout.description, payout.reference),
                amount = firstNonBlank(payout.totalAmount),
                currency = firstNonBlank(payout.currency, "SZL"),
                dueAt = firstNonBlank(payout.createdAt, payout.approvedAt),
                status = firstNonBlank(payout.status, "PENDING_APPROVAL")
            )
        }
        val settlementItems = settlements.mapNotNull { settlement ->
            val id = settlement.id ?: return@mapNotNull null
            DashboardUpcomingObligation(
                id = "settlement-$id",
                title = firstNonBlank(settlement.batchNumber, "Settlement batch") ?: "Settlement batch",
                detail = firstNonBlank(settlement.batchReference),
                amount = firstNonBlank(settlement.totalNetPayable),
                currency = firstNonBlank(settlement.currency, "SZL"),
                dueAt = firstNonBlank(settlement.periodEnd, settlement.createdAt),
                status = firstNonBlank(settlement.status, "PENDING")
            )
        }
        return (payoutItems + settlementItems)
            .sortedWith(UpcomingObligationDueDateComparator())
            .take(8)
    }

    /**
     * Returns null only when id, name, phone and email are all missing. The name fills both
     * fullName and firstName, lastName is always null, and the organization id wins over the
     * profile id.
     */
    internal fun mapOrganizationProfileSummary(
        organization: OrganizationSummaryView?,
        profile: OrganizationProfileView?
    ): DashboardCustomerProfile? {
        val organizationId = organization?.id?.toString()
        val resolvedName = firstNonBlank(profile?.name, organization?.name)
        val phoneNumber = normalizeEswatiniMobileNumber(firstNonBlank(profile?.contactPhone, organization?.contactPhone))
        val email = firstNonBlank(profile?.contactEmail, organization?.contactEmail)

        if (organizationId == null && resolvedName == null && phoneNumber == null && email == null) {
            return null
        }

        return DashboardCustomerProfile(
            id = organizationId ?: profile?.id?.toString(),
            fullName = resolvedName,
            firstName = resolvedName,
            lastName = null,
            phoneNumber = phoneNumber,
            email = email,
            profileImageUrl = firstNonBlank(profile?.profileImageUrl)
        )
    }

    /**
     * Trims every field; blank ones become null. The phone number is normalized and can come back
     * null when it does not normalize.
     */
    internal fun normalizeCustomerProfile(
        profile: CustomerOnboardingProfileView?
    ): DashboardCustomerProfile? {
        if (profile == null) return null
        return DashboardCustomerProfile(
            id = firstNonBlank(profile.id),
            fullName = firstNonBlank(profile.fullName),
            firstName = firstNonBlank(profile.firstName),
            lastName = firstNonBlank(profile.lastName),
            phoneNumber = normalizeEswatiniMobileNumber(firstNonBlank(profile.phoneNumber)),
            email = firstNonBlank(profile.email),
            profileImageUrl = firstNonBlank(profile.profileImageUrl)
        )
    }

    // Runs the call and returns the fallback on any failure, except an expired session.
    internal suspend fun <T> optionalApiCall(
        fallback: T,
        block: suspend () -> T
    ): T {
        // The fallback is returned as passed, so a shared value such as emptyList() is handed back
        // unchanged.
        return try {
            block()
        } catch (sessionExpired: SessionExpiredException) {
            throw sessionExpired
        } catch (_: Throwable) {
            fallback
        }
    }

    // Known type keywords decide the direction; otherwise the amount's sign does.
    private fun computeTransactionTotals(transactions: List<TransactionView>): MoneyFlowTotals {
        var moneyIn = BigDecimal.ZERO
        var moneyOut = BigDecimal.ZERO
        transactions.forEach { tx ->
            val amount = parseAmount(tx.amount) ?: return@forEach
            val absAmount = amount.abs()
            val type = tx.type?.uppercase().orEmpty()
            // The transaction's own direction decides first, so a received transfer counts as money
            // in. Without one, out-keywords are tested before in-keywords, and the amount's sign
            // decides only when neither keyword list matches.
            val direction = tx.direction?.uppercase().orEmpty()
            when {
                direction == "INCOMING" -> moneyIn = moneyIn.add(absAmount)
                direction == "OUTGOING" -> moneyOut = moneyOut.add(absAmount)
                isMoneyOut(type) -> moneyOut = moneyOut.add(absAmount)
                isMoneyIn(type) -> moneyIn = moneyIn.add(absAmount)
                amount < BigDecimal.ZERO -> moneyOut = moneyOut.add(absAmount)
                else -> moneyIn = moneyIn.add(absAmount)
            }
        }
        return MoneyFlowTotals(moneyIn = moneyIn, moneyOut = moneyOut)
    }

    /**
     * Substring matching, so any type containing one of these words counts; blank types never
     * match.
     */
    private fun isMoneyIn(type: String): Boolean {
        if (type.isBlank()) return false
        return type.contains("CREDIT") ||
            type.contains("TOPUP") ||
            type.contains("DEPOSIT") ||
            type.contains("RECEIVE") ||
            type.contains("INCOMING")
    }

    /**
     * Substring matching, so "MERCHANT_PAYMENT" and "TRANSFER_RECEIVE" both count as money out,
     * and this is tested before money in.
     */
    private fun isMoneyOut(type: String): Boolean {
        if (type.isBlank()) return false
        return type.contains("DEBIT") ||
            type.contains("TRANSFER") ||
            type.contains("PAYMENT") ||
            type.contains("PAY_BILL") ||
            type.contains("BILL") ||
            type.contains("WITHDRAW") ||
            type.contains("OUTGOING") ||
            type.contains("FEE")
    }

    /**
     * Commas are removed before parsing, so "1,234.50" gives 1234.50. Blank gives null, and text
     * with other characters, such as a currency prefix, gives null.
     */
    private fun parseAmount(value: String?): BigDecimal? {
        val normalized = value?.trim()
        if (normalized.isNullOrBlank()) return null
        return normalized.replace(",", "").toBigDecimalOrNull()
    }

    /**
     * Example: 1000.00 strips to 1E+3, and toPlainString turns it back into "1000". Null gives
     * "0".
     */
    private fun decimalString(value: BigDecimal?): String {
        return value?.stripTrailingZeros()?.toPlainString() ?: "0"
    }

    /**
     * Null and unknown words such as "on" give false.
     */
    private fun parseBoolean(value: String?): Boolean {
        return when (value?.trim()?.lowercase()) {
            "1", "y", "yes", "true" -> true
            else -> false
        }
    }

    /**
     * " 15 " gives 15; "15.0" or overflowing values give null.
     */
    internal fun parseInt(value: String?): Int? = value?.trim()?.toIntOrNull()

    // Tries each identifier variant; falls back to the last non-null resolution if it is usable.
    private suspend fun resolveMerchantForPayment(identifier: String): com.garleza.superapp.api.MerchantResolveView? {
        // Only non-null, unusable results are kept here, since a usable one returns at once.
        var lastResolved: com.garleza.superapp.api.MerchantResolveView? = null
        for (candidate in merchantIdentifierCandidates(identifier)) {
            // A failed lookup counts as no result, so the next candidate is still tried; an expired
            // session or cancellation ends the search.
            val resolved = try {
                api.resolveMerchant(candidate)
            } catch (sessionExpired: SessionExpiredException) {
                throw sessionExpired
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Throwable) {
                null
            }
            if (isMerchantResolveUsable(resolved)) return resolved
            if (resolved != null) lastResolved = resolved
        }
        return lastResolved?.takeIf(::isMerchantResolveUsable)
    }

    /**
     * Example: "TILL 12345" gives "TILL 12345", "12345" and "0012345". The set keeps insertion
     * order and drops repeats, so an all-digit input of seven digits is tried once. Blank input
     * gives no candidates, so resolution returns null.
     */
    private fun merchantIdentifierCandidates(identifier: String): List<String> {
        val raw = identifier.trim()
        if (raw.isBlank()) return emptyList()
        val candidates = mutableSetOf<String>()
        candidates += raw
        val digits = raw.filter(Char::isDigit)
        if (digits.isNotBlank()) {
            candidates += digits
            // Short numeric codes are also tried zero-padded to seven digits.
            if (digits.length in 4..6) {
                candidates += digits.padStart(7, '0')
            }
        }
        return candidates.toList()
    }

    /**
     * A status is read from the first present of three places and compared uppercased. A missing
     * status does not block use. The merchant also needs at least one till, unit code, shortcode
     * or name.
     */
    private fun isMerchantResolveUsable(merchant: com.garleza.superapp.api.MerchantResolveView?): Boolean {
        if (merchant == null) return false
        val status = firstNonBlank(merchant.status, merchant.resolutionStatus, merchant.match?.status)
            ?.uppercase(Locale.ENGLISH)
        if (status in setOf("NOT_FOUND", "NOT_FOUND_OR_INACTIVE", "INACTIVE", "FAILED", "ERROR")) return false
        if (merchant.match?.active == false) return false
        return merchantResolvedTillNumber(merchant) != null ||
            merchantResolvedUnitCode(merchant) != null ||
            merchantResolvedOrganizationShortCode(merchant) != null ||
            merchantResolvedName(merchant) != null
    }

    /**
     * Each of these helpers prefers the top-level field and falls back to the same field inside
     * match.
     */
    private fun merchantResolvedTillNumber(merchant: com.garleza.superapp.api.MerchantResolveView): String? =
        firstNonBlank(merchant.tillNumber, merchant.match?.tillNumber)

    private fun merchantResolvedUnitCode(merchant: com.garleza.superapp.api.MerchantResolveView): String? =
        firstNonBlank(merchant.unitCode, merchant.match?.unitCode)

    private fun merchantResolvedOrganizationShortCode(merchant: com.garleza.superapp.api.MerchantResolveView): String? =
        firstNonBlank(merchant.organizationShortCode, merchant.match?.organizationShortCode)

    private fun merchantResolvedName(merchant: com.garleza.superapp.api.MerchantResolveView): String? =
        firstNonBlank(
            merchant.merchantName,
            merchant.match?.unitName,
            merchant.match?.organizationName,
            merchant.match?.organizationShortCode,
        )

    /**
     * Only blankness is checked; the caller must supply the same id on retries for it to act as a
     * stable key.
     */
    private fun requireStableOperationId(value: String): String {
        val trimmed = value.trim()
        require(trimmed.isNotBlank()) { "A stable customer-payment operation ID is required." }
        return trimmed
    }

    /**
     * Each failed require throws IllegalArgumentException with its message. The quote id must
     * parse as a UUID, and the fingerprint must be exactly 64 lowercase hex characters, so
     * uppercase hex is rejected. Principal, total debit, currency and expiry must all be
     * non-blank.
     */
    private fun requireQuoteEvidence(quote: CustomerPaymentFeeQuoteView): CustomerPaymentFeeQuoteView {
        require(quote.quoteId?.trim()?.let { runCatching { UUID.fromString(it) }.getOrNull() } != null) {
            "The payment quote did not include a valid quote ID."
        }
        require(quote.quoteFingerprint?.matches(Regex("^[a-f0-9]{64}$")) == true) {
            "The payment quote did not include valid immutable evidence."
        }
        require(!quote.principal.isNullOrBlank() && !quote.totalDebit.isNullOrBlank()) { "The payment quote did not include the principal and total debit." }
        require(!quote.currency.isNullOrBlank() && !quote.expiresAt.isNullOrBlank()) { "The payment quote did not include currency and expiry evidence." }
        return quote
    }

    /**
     * The name falls back to the agent code, and the contact number is masked before display.
     */
    private fun NearbyAgentEntryView.toAgentDirectoryEntry(): AgentDirectoryEntryView =
        AgentDirectoryEntryView(
            firstNonBlank(agentCode),
            firstNonBlank(fullName, agentCode),
            contactNumber.maskMobile(),
            firstNonBlank(address),
            false,
        )

    /**
     * Non-digit characters are dropped before the last four digits are kept, so eight digits show
     * as "***" plus the final four. With fewer than four digits the trimmed raw text is returned
     * unmasked; blank gives null.
     */
    private fun String?.maskMobile(): String? {
        val raw = this?.trim().orEmpty()
        if (raw.isBlank()) return null
        val digits = raw.filter(Char::isDigit)
        if (digits.length < 4) return raw
        return "***${digits.takeLast(4)}"
    }

    /**
     * Spaces are removed and the last four characters, not digits, are kept. Example: "ACC 123456"
     * gives "****3456". Values of four characters or fewer are returned whole.
     */
    private fun String?.maskAccountNumber(): String? {
        val raw = this?.trim()?.replace(" ", "").orEmpty()
        if (raw.isBlank()) return null
        if (raw.length <= 4) return raw
        return "****${raw.takeLast(4)}"
    }

    /**
     * Argument order sets priority; the result is trimmed, and all-blank input gives null.
     */
    // A read the server answers with 404 comes back from the client as null; the members that
    // promise a value report it as the client's own not-found error.
    protected fun <T : Any> T?.orNotFound(): T = this ?: throw ApiException(404, "We could not find the requested record.")

    /**
     * Example: (null, "  ", " a ") gives "a".
     */
    internal fun firstNonBlank(vararg values: String?): String? {
        return values.firstOrNull { !it.isNullOrBlank() }?.trim()
    }

    /**
     * Holds sums of absolute amounts, so both figures are never negative.
     */
    private data class MoneyFlowTotals(val moneyIn: BigDecimal, val moneyOut: BigDecimal)

    /**
     * open so a subclass can replace the core load; by default it delegates to loadCoreSuspendImpl
     * with locale "en-ZA".
     */
    open suspend fun loadCore(locale: String = "en-ZA"): CustomerDashboard = loadCoreSuspendImpl(locale)

    /**
     * Delegates to loadSupplementarySuspendImpl with the base dashboard and locale.
     */
    open suspend fun loadSupplementary(
        baseDashboard: CustomerDashboard,
        locale: String = "en-ZA",
    ): CustomerDashboardSupplementary = loadSupplementarySuspendImpl(baseDashboard, locale)

}

