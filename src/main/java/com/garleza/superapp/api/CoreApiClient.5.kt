package com.garleza.superapp.api

import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer

// This file shows part 4 of 10 of the CoreApiClient class. This part holds the calls for hot deals,
// product catalog and balances, transfers and recipient lookup, profile security, and bill,
// merchant, airtime and wallet payments. The members it uses but does not show are:
//   private fun requireQuoteEvidence(quoteId: String, fingerprint: String, flow: String)
//   suspend fun getProfileSecurityStatus(): ProfileSecurityStatusView
//   private suspend fun <T> get(path: String, serializer: KSerializer<T>, extraHeaders: Map<String, String>? = null): T
//   private suspend fun <T> getOptional(path: String, serializer: KSerializer<T>, extraHeaders: Map<String, String>? = null): T?
//   private fun urlEncode(value: String): String
//   private suspend fun <T> getFirstAvailable(paths: List<String>, serializer: KSerializer<T>): T
//   private suspend fun <P, T> post(path: String, payload: P, payloadSerializer: KSerializer<P>, responseSerializer: KSerializer<T>, extraHeaders: Map<String, String>? = null): T
//   private suspend fun delete(path: String)
//   private fun organizationHeaders(Boolean, Int? = null): Map<String, String>
class CoreApiClient {
    suspend fun getHotDeals(locale: String, limit: Int): List<ProductDealView> {
        // A limit of 0 is sent as 1 and a limit of 80 as 50.
        val safeLimit = limit.coerceIn(1, 50)
        // "  EN-us " becomes "en-us", and a blank locale becomes "en".
        val normalizedLocale = locale.trim().ifBlank { "en" }.lowercase()
        val path = buildString {
            append("/products/deals?channel=MOBILE_APP")
            append("&locale=").append(urlEncode(normalizedLocale))
            append("&limit=").append(safeLimit)
        }
        // An absent response becomes an empty list rather than null.
        return getOptional(path, ListSerializer(ProductDealView.serializer())).orEmpty()
    }

    suspend fun listProductCatalog(
        channel: String = "MOBILE_APP",
        category: String? = null,
        search: String? = null,
        page: Int = 0,
        size: Int = 100
    ): List<ProductServiceView> {
        val params = buildList {
            add("channel=" + urlEncode(channel.trim().ifBlank { "MOBILE_APP" }))
            // Out-of-range paging is clamped, not rejected: page -3 becomes 0 and size 500 becomes
            // 100.
            add("page=" + page.coerceAtLeast(0))
            add("size=" + size.coerceIn(1, 100))
            // Blank filters are left out. For example, category " food " with defaults gives
            // "channel=MOBILE_APP&page=0&size=100&category=food".
            category?.trim()?.takeIf { it.isNotBlank() }?.let { add("category=" + urlEncode(it)) }
            search?.trim()?.takeIf { it.isNotBlank() }?.let { add("search=" + urlEncode(it)) }
        }.joinToString("&")
        val envelope = getOptional(
            "/products/catalog?$params",
            PagedEnvelope.serializer(ProductServiceView.serializer())
        )
        // Accepts whichever list field the envelope fills, checking items, then content, then
        // results. A missing envelope gives an empty list.
        return envelope?.items ?: envelope?.content ?: envelope?.results ?: emptyList()
    }

    suspend fun purchaseProduct(
        productId: String,
        request: ProductPurchaseRequest
    ): ProductPurchaseResponse = post(
        "/products/${urlEncode(productId)}/purchase",
        request,
        ProductPurchaseRequest.serializer(),
        ProductPurchaseResponse.serializer()
    )

    suspend fun getProductBalances(): List<ProductBalanceView> =
        getOptional("/products/balances", ListSerializer(ProductBalanceView.serializer())).orEmpty()

    suspend fun quoteTransfer(amount: String, walletId: String? = null): TransferQuoteView? {
        val normalizedAmount = amount.trim()
        // A blank amount returns null without calling the server.
        if (normalizedAmount.isBlank()) return null
        return buildString {
            append("/transfers/quote?amount=").append(urlEncode(normalizedAmount))
            if (!walletId.isNullOrBlank()) {
                append("&walletId=").append(urlEncode(walletId))
            }
        }.let { getOptional(it, TransferQuoteView.serializer()) }
    }

    suspend fun resolveTransferRecipient(recipient: String, walletId: String? = null): TransferRecipientLookupView? {
        val normalizedRecipient = recipient.trim()
        if (normalizedRecipient.isBlank()) return null
        val primaryPath = buildString {
            append("/transfers/resolve?recipient=").append(urlEncode(normalizedRecipient))
            if (!walletId.isNullOrBlank()) {
                append("&walletId=").append(urlEncode(walletId))
            }
        }
        // The fallback treats the recipient as a phone number and does not pass walletId.
        val fallbackPath = "/customers/resolve?phoneNumber=" + urlEncode(normalizedRecipient)
        return getFirstAvailable(
            paths = listOf(primaryPath, fallbackPath),
            serializer = TransferRecipientLookupView.serializer()
        )
    }

    suspend fun revokeConnectedDevice(sessionId: String) {
        delete("/profile/security/devices/${urlEncode(sessionId)}")
    }

    suspend fun deletePasskeyCredential(credentialId: String): ProfileSecurityStatusView {
        delete("/profile/security/passkeys/${urlEncode(credentialId)}")
        // Returns the status read after the delete, so the caller sees the passkey list without
        // the removed credential.
        return getProfileSecurityStatus()
    }

    suspend fun sendMoney(request: SendMoneyRequest, idempotencyKey: String): TransactionView {
        val safeIdempotencyKey = idempotencyKey.trim()
        // Unlike the wallet calls, P2P never makes its own key. A blank key throws
        // IllegalArgumentException before any request is sent.
        require(safeIdempotencyKey.isNotBlank()) { "A stable P2P idempotency key is required." }
        return post(
            path = "/transfers",
            payload = request,
            payloadSerializer = SendMoneyRequest.serializer(),
            responseSerializer = TransactionView.serializer(),
            extraHeaders = mapOf("X-Idempotency-Key" to safeIdempotencyKey)
        )
    }

    /**
     * The quote sends the request's own key, trimmed, so a quote and the payment built from the
     * same request share one X-Idempotency-Key.
     */
    suspend fun quoteBill(request: PayBillRequest): CustomerPaymentFeeQuoteView =
        post(
            path = "/payments/biller/quote",
            payload = request,
            payloadSerializer = PayBillRequest.serializer(),
            responseSerializer = CustomerPaymentFeeQuoteView.serializer(),
            extraHeaders = mapOf("X-Idempotency-Key" to requireQuoteOperationId(request.idempotencyKey, "bill payment"))
        )

    suspend fun payBill(request: PayBillRequest): PaymentOperationResultView {
        // Both checks run before the post, so a missing key or missing quote evidence stops the
        // payment without a request.
        val operationId = requireQuoteOperationId(request.idempotencyKey, "bill payment")
        requireQuoteEvidence(request.feeQuoteId, request.feeQuoteFingerprint, "bill payment")
        return post(
            path = "/payments/biller",
            payload = request,
            payloadSerializer = PayBillRequest.serializer(),
            responseSerializer = PaymentOperationResultView.serializer(),
            extraHeaders = mapOf("X-Idempotency-Key" to operationId)
        )
    }

    suspend fun getWallet(walletId: String): WalletView =
        get("/wallets/${urlEncode(walletId)}", WalletView.serializer())

    suspend fun createWallet(request: CreateWalletRequest): WalletView =
        post(
            path = "/wallets",
            payload = request,
            payloadSerializer = CreateWalletRequest.serializer(),
            responseSerializer = WalletView.serializer()
        )

    /**
     * Each call makes a new random key, so calling this twice is two distinct operations as far as
     * the header goes.
     */
    suspend fun topUpWallet(request: TopupRequest): TransactionView =
        post(
            path = "/wallet/topup",
            payload = request,
            payloadSerializer = TopupRequest.serializer(),
            responseSerializer = TransactionView.serializer(),
            extraHeaders = mapOf("X-Idempotency-Key" to "MOBILE-TOPUP-${UUID.randomUUID()}")
        )

    /**
     * Each call gets a fresh key, the same as topUpWallet.
     */
    suspend fun transferBetweenWallets(request: WalletTransferRequest): TransactionView =
        post(
            path = "/wallets/transfer",
            payload = request,
            payloadSerializer = WalletTransferRequest.serializer(),
            responseSerializer = TransactionView.serializer(),
            extraHeaders = mapOf("X-Idempotency-Key" to "MOBILE-WALLETS-TRANSFER-${UUID.randomUUID()}")
        )

    suspend fun transferUnitToUnit(request: OrgUnitTransferRequest): OrgUnitTransferView {
        return post(
            path = "/org/wallets/transfers/unit-to-unit",
            payload = request,
            payloadSerializer = OrgUnitTransferRequest.serializer(),
            responseSerializer = OrgUnitTransferView.serializer(),
            extraHeaders = organizationHeaders(false) + mapOf(
                "X-Idempotency-Key" to (request.idempotencyKey ?: "MOBILE-ORG-TRANSFER-${UUID.randomUUID()}")
            )
        )
    }

    suspend fun payAirtime(request: AirtimePaymentRequest): PaymentOperationResultView =
        post(
            path = "/payments/airtime",
            payload = request,
            payloadSerializer = AirtimePaymentRequest.serializer(),
            responseSerializer = PaymentOperationResultView.serializer()
        )

    suspend fun quoteMerchant(request: MerchantPaymentRequest): CustomerPaymentFeeQuoteView =
        post(
            path = "/payments/merchant/quote",
            payload = request,
            payloadSerializer = MerchantPaymentRequest.serializer(),
            responseSerializer = CustomerPaymentFeeQuoteView.serializer(),
            extraHeaders = mapOf("X-Idempotency-Key" to requireQuoteOperationId(request.idempotencyKey, "merchant payment"))
        )

    suspend fun payMerchant(request: MerchantPaymentRequest): PaymentOperationResultView {
        // Same order as payBill: the key is checked first, then the quote evidence.
        val operationId = requireQuoteOperationId(request.idempotencyKey, "merchant payment")
        requireQuoteEvidence(request.feeQuoteId, request.feeQuoteFingerprint, "merchant payment")
        return post(
            path = "/payments/merchant",
            payload = request,
            payloadSerializer = MerchantPaymentRequest.serializer(),
            responseSerializer = PaymentOperationResultView.serializer(),
            extraHeaders = mapOf("X-Idempotency-Key" to operationId)
        )
    }

    /**
     * Trims the key and rejects null or blank with IllegalArgumentException, so a quote or payment
     * with no key never reaches the network. The trimmed value is what gets sent.
     */
    private fun requireQuoteOperationId(value: String?, flow: String): String {
        val safeId = value?.trim().takeUnless { it.isNullOrBlank() }
        require(safeId != null) { "A stable operation ID is required before requesting a $flow quote." }
        return safeId
    }

}
