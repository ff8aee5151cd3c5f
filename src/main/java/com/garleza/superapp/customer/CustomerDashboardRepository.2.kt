package com.garleza.superapp.customer

import com.garleza.superapp.api.AirtimePaymentRequest
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.MerchantPaymentRequest
import com.garleza.superapp.api.OrganizationSummaryView
import com.garleza.superapp.api.PayBillRequest
import com.garleza.superapp.api.PaymentOperationResultView
import com.garleza.superapp.api.ProductBalanceView
import com.garleza.superapp.api.ProductPurchaseRequest
import com.garleza.superapp.api.ProductPurchaseResponse
import com.garleza.superapp.api.ProductServiceView
import com.garleza.superapp.api.requireEswatiniMobileNumber
import java.util.UUID

/**
 * Bill and merchant payments are two steps: quote first, then execute with the quote's id and
 * fingerprint attached.
 */
open class CustomerDashboardRepository(
    private val api: CoreApiClient,
) {
    /**
     * The caller supplies operationId, so the same payment keeps the same id across retries.
     * Optional text fields are trimmed, and blank ones become null.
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
            operationId = requireStableOperationId(operationId),
            walletId = walletId?.trim()?.takeIf { it.isNotBlank() },
            customerRef = customerRef?.trim()?.takeIf { it.isNotBlank() },
            spendingCategory = spendingCategory?.trim()?.takeIf { it.isNotBlank() } ?: "Bills",
        )
        val quote = api.quoteBill(request)
        // A blank biller name falls back to the raw billerCode.
        return PreparedBillPayment(
            request = request,
            quote = requireQuoteEvidence(quote),
            billerName = billerName.trim().ifBlank { billerCode },
        )
    }

    /**
     * The quote evidence is checked again before paying. The request is a copy of the quoted one,
     * so only pin, authorization and quote fields change.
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
                paymentAuthorizationId = authorizationId?.trim()?.takeIf { it.isNotBlank() },
                quoteId = quote.quoteId,
                quoteFingerprint = quote.quoteFingerprint,
            )
        )
    }

    /**
     * Only the first page of 200 organizations is read.
     */
    internal suspend fun loadAvailableBillers(): List<OrganizationSummaryView> {
        // Falls back to all active organizations when none are typed as ORGANIZATION.
        return api.listOrganizations(type = "ORGANIZATION", activeOnly = true, page = 0, size = 200)
            .ifEmpty { api.listOrganizations(activeOnly = true, page = 0, size = 200) }
            .asSequence()
            .filter { it.shortname.isNotBlank() || !it.code.isNullOrBlank() }
            .filter {
                // Keywords are matched in lowercase. An organization that has a code, or can
                // receive payments, passes even with no keyword match.
                val probe = "${it.name} ${it.shortname} ${it.type}".lowercase()
                probe.contains("biller") ||
                    probe.contains("utility") ||
                    probe.contains("electric") ||
                    probe.contains("water") ||
                    probe.contains("board") ||
                    it.canReceivePayments ||
                    !it.code.isNullOrBlank()
            }
            .distinctBy { it.id ?: firstNonBlank(it.shortname, it.code).orEmpty() }
            .sortedBy { firstNonBlank(it.name, it.shortname).orEmpty().lowercase() }
            .toList()
    }

    /**
     * Each call sends a fresh random operationId, so retrying the call starts a new operation.
     * Fields other than the recipient are sent untrimmed.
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
        // The recipient is validated and canonicalized before any request is sent.
        val canonicalAccountNumber = requireEswatiniMobileNumber(accountNumber, "Airtime recipient")
        return api.payAirtime(
            request = AirtimePaymentRequest(
                accountNumber = canonicalAccountNumber,
                amount = amount,
                currency = currency,
                reference = reference,
                description = description,
                operationId = "MOBILE-AIRTIME-${UUID.randomUUID()}",
                walletId = walletId,
                customerRef = customerRef,
                purchaseType = purchaseType,
                spendingCategory = spendingCategory,
                pin = pin,
                providerCode = providerCode,
            )
        )
    }

    suspend fun listProductCatalog(
        channel: String? = "MOBILE_APP",
        search: String? = null,
    ): List<ProductServiceView> = api.listProductCatalog(channel = channel, search = search)

    suspend fun listProductBalances(): List<ProductBalanceView> = api.getProductBalances()

    /**
     * The recipient phone is validated only when one is present. Otherwise the request is sent
     * unchanged.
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
        // Resolution comes first. An unresolved merchant fails with IllegalArgumentException
        // before any quote is requested.
        val resolvedMerchant = resolveMerchantForPayment(merchantIdentifier)
            ?: throw IllegalArgumentException("Merchant could not be verified.")
        val canonicalTill = merchantResolvedTillNumber(resolvedMerchant)
        val canonicalUnit = merchantResolvedUnitCode(resolvedMerchant)
        val canonicalShortcode = merchantResolvedOrganizationShortCode(resolvedMerchant)
        // Preference order is till, then unit, then organization shortcode, then the raw
        // identifier.
        val canonicalMerchantIdentifier = firstNonBlank(
            canonicalTill,
            canonicalUnit,
            canonicalShortcode,
            merchantIdentifier,
        ) ?: merchantIdentifier
        val stableOperationId = requireStableOperationId(operationId)
        // correlationId keeps at most the last 36 characters of the operation id. A shorter id is
        // kept whole.
        val request = MerchantPaymentRequest(
            merchantIdentifier = canonicalMerchantIdentifier,
            canonicalTillNumber = canonicalTill,
            canonicalUnitCode = canonicalUnit,
            amount = amount.trim(),
            currency = currency.trim(),
            reference = reference?.trim()?.takeIf { it.isNotBlank() },
            operationId = stableOperationId,
            customerRef = customerRef?.trim()?.takeIf { it.isNotBlank() },
            walletId = walletId?.trim()?.takeIf { it.isNotBlank() },
            correlationId = "corr-${stableOperationId.takeLast(36)}",
            deliveryReceiptRequired = false,
            spendingCategory = spendingCategory?.trim()?.takeIf { it.isNotBlank() } ?: "Merchant",
        )
        // The quote is checked before the display name is built, so a failed quote returns nothing
        // prepared.
        val quote = requireQuoteEvidence(api.quoteMerchant(request))
        // The resolved merchant name is preferred, and the canonical identifiers are used only
        // when it is blank.
        val merchantDisplayName = firstNonBlank(
            merchantResolvedName(resolvedMerchant),
            canonicalTill,
            canonicalUnit,
            canonicalMerchantIdentifier,
        ) ?: canonicalMerchantIdentifier
        return PreparedMerchantPayment(
            request = request,
            quote = quote,
            merchantDisplayName = merchantDisplayName,
        )
    }

}
