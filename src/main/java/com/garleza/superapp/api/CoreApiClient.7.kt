package com.garleza.superapp.api

import com.garleza.superapp.auth.SessionExpiredException
import kotlinx.serialization.builtins.ListSerializer

class CoreApiClient {
    suspend fun requestTransactionPinReset(
        reason: String,
        lastTransactionReference: String?,
        identityConfirmation: String,
        preferredContact: String
    ): ProfileSecurityStatusView =
        post(
            path = "/profile/security/transaction-pin/reset-request",
            body = TransactionPinResetRequest(
                reason = reason,
                lastTransactionReference = lastTransactionReference,
                identityConfirmation = identityConfirmation,
                preferredContact = preferredContact
            ),
            serializer = TransactionPinResetRequest.serializer(),
            responseSerializer = ProfileSecurityStatusView.serializer()
        )

    suspend fun completeTransactionPinReset(
        oldPin: String,
        pin: String,
        confirmPin: String
    ): ProfileSecurityStatusView =
        post(
            path = "/profile/security/transaction-pin/reset/complete",
            body = TransactionPinResetCompletionRequest(
                oldPin = oldPin,
                pin = pin,
                confirmPin = confirmPin
            ),
            serializer = TransactionPinResetCompletionRequest.serializer(),
            responseSerializer = ProfileSecurityStatusView.serializer()
        )

    suspend fun updateCustomerPortalWebLoginMode(mode: String): ProfileSecurityStatusView =
        post(
            path = "/profile/security/customer-portal-web-login-mode",
            body = CustomerPortalWebLoginModeUpdateRequest(mode),
            serializer = CustomerPortalWebLoginModeUpdateRequest.serializer(),
            responseSerializer = ProfileSecurityStatusView.serializer()
        )

    suspend fun getMobileWebLoginRequest(requestId: String): MobileWebLoginRequestView =
        get("/profile/security/mobile-web-login/requests/${urlEncode(requestId)}", MobileWebLoginRequestView.serializer())

    /**
     * An EmptyBody is posted because the id in the path already carries the whole decision.
     */
    suspend fun approveMobileWebLoginRequest(requestId: String): MobileWebLoginRequestView =
        post(
            path = "/profile/security/mobile-web-login/requests/${urlEncode(requestId)}/approve",
            body = EmptyBody(),
            serializer = EmptyBody.serializer(),
            responseSerializer = MobileWebLoginRequestView.serializer()
        )

    suspend fun denyMobileWebLoginRequest(requestId: String): MobileWebLoginRequestView =
        post(
            path = "/profile/security/mobile-web-login/requests/${urlEncode(requestId)}/deny",
            body = EmptyBody(),
            serializer = EmptyBody.serializer(),
            responseSerializer = MobileWebLoginRequestView.serializer()
        )

    /**
     * A null result from getOptional becomes an empty list, so callers never see null.
     */
    suspend fun listMyRecordAccessRequests(): List<RecordAccessRequestView> =
        getOptional("/customers/onboarding/me/record-access/requests", ListSerializer(RecordAccessRequestView.serializer())) ?: emptyList()

    suspend fun approveMyRecordAccessRequest(requestId: String, notes: String? = null): RecordAccessRequestView =
        post("/customers/onboarding/me/record-access/requests/${urlEncode(requestId)}/approve", RecordAccessDecisionRequest(notes), RecordAccessDecisionRequest.serializer(), RecordAccessRequestView.serializer())

    suspend fun rejectMyRecordAccessRequest(requestId: String, notes: String? = null): RecordAccessRequestView =
        post("/customers/onboarding/me/record-access/requests/${urlEncode(requestId)}/reject", RecordAccessDecisionRequest(notes), RecordAccessDecisionRequest.serializer(), RecordAccessRequestView.serializer())

    suspend fun listTransactionAuthorizations(status: String? = null): List<TransactionAuthorizationView> =
        get(
            if (status.isNullOrBlank()) "/transaction-authorizations"
            else "/transaction-authorizations?status=${urlEncode(status)}",
            ListSerializer(TransactionAuthorizationView.serializer())
        )

    suspend fun getTransactionAuthorization(authorizationId: String, cacheBust: String? = null): TransactionAuthorizationView =
        get(
            path = buildString {
                append("/transaction-authorizations/")
                append(urlEncode(authorizationId))
                // A blank or null cacheBust adds no query, so the plain resource path is
                // requested.
                if (!cacheBust.isNullOrBlank()) {
                    append("?t=")
                    append(urlEncode(cacheBust))
                }
            },
            serializer = TransactionAuthorizationView.serializer()
        )

    suspend fun approveTransactionAuthorization(
        authorizationId: String,
        request: TransactionAuthorizationDecisionRequest,
    ): TransactionAuthorizationView =
        post(
            path = "/transaction-authorizations/${urlEncode(authorizationId)}/approve",
            body = request,
            serializer = TransactionAuthorizationDecisionRequest.serializer(),
            responseSerializer = TransactionAuthorizationView.serializer()
        )

    suspend fun denyTransactionAuthorization(
        authorizationId: String,
        request: TransactionAuthorizationDenyRequest,
    ): TransactionAuthorizationView =
        post(
            path = "/transaction-authorizations/${urlEncode(authorizationId)}/deny",
            body = request,
            serializer = TransactionAuthorizationDenyRequest.serializer(),
            responseSerializer = TransactionAuthorizationView.serializer()
        )

    suspend fun getMyNotifications(page: Int = 0, size: Int = 20): NotificationPageView {
        // A negative page becomes 0 and size is held to 1..100, so size 500 sends 100 and size 0
        // sends 1; the empty fallback page reports these clamped values.
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 100)
        // A null envelope gives an empty page with total 0 rather than an error.
        val envelope = getOptional(
            "/notifications/me?page=$safePage&size=$safeSize",
            PagedEnvelope.serializer(NotificationItemView.serializer())
        ) ?: return NotificationPageView(emptyList(), safePage, safeSize, 0)

        // Servers may put the list under items, content or results; the first non-null one wins,
        // and none yields an empty list.
        val items = envelope.items ?: envelope.content ?: envelope.results ?: emptyList()
        // If no page field can be read as a number, the clamped request value is reported instead.
        val resolvedPage = parseInt(envelope.page) ?: parseInt(envelope.number) ?: safePage
        val resolvedSize = parseInt(envelope.size) ?: safeSize
        // With no total or totalElements, the total is only this page's item count. For example,
        // an envelope with 5 items under content, number "2" and totalElements "47" gives page 2,
        // the requested size and a total of 47.
        val total = parseInt(envelope.total) ?: parseInt(envelope.totalElements) ?: items.size
        return NotificationPageView(items, resolvedPage, resolvedSize, total)
    }

    suspend fun markNotificationRead(id: String) {
        // A blank id is ignored so no request goes to a malformed path.
        if (id.isBlank()) return
        postNoResponse("/notifications/${urlEncode(id)}/read", EmptyBody(), EmptyBody.serializer())
    }

    suspend fun getNotificationPreferences(): NotificationPreferencesView? =
        getOptional("/notifications/preferences", NotificationPreferencesView.serializer())

    /**
     * Null flags are sent as given, leaving the server to decide how a missing flag is treated.
     */
    suspend fun updateNotificationPreferences(
        emailEnabled: Boolean? = null,
        smsEnabled: Boolean? = null,
        inAppEnabled: Boolean? = null,
    ): NotificationPreferencesView? {
        // Any failure other than an expired session yields null.
        return try {
            put(
                path = "/notifications/preferences",
                body = NotificationPreferencesUpdateRequest(
                    emailEnabled = emailEnabled,
                    smsEnabled = smsEnabled,
                    inAppEnabled = inAppEnabled,
                ),
                serializer = NotificationPreferencesUpdateRequest.serializer(),
                responseSerializer = NotificationPreferencesView.serializer(),
            )
        } catch (error: Throwable) {
            // Rethrowing keeps session expiry visible to the caller while every other failure is
            // swallowed.
            when (error) {
                is SessionExpiredException -> throw error
                else -> null
            }
        }
    }

    suspend fun registerPushToken(token: String, platform: String = "ANDROID") {
        // A blank token is skipped without any request being made.
        if (token.isBlank()) return
        postNoResponse(
            path = "/notifications/devices",
            body = RegisterDeviceTokenRequest(token = token, platform = platform),
            serializer = RegisterDeviceTokenRequest.serializer()
        )
    }

    suspend fun unregisterPushToken(token: String) {
        if (token.isBlank()) return
        // The token is trimmed only here, so surrounding whitespace is dropped before it is sent
        // as a query value.
        delete("/notifications/devices?token=${urlEncode(token.trim())}")
    }

    suspend fun getStatementRequestQuote(walletId: String? = null): StatementRequestQuoteView? {
        val query = buildString {
            append("/statements/request/quote")
            // The walletId query is added only when it is non-blank; otherwise the request carries
            // no wallet filter.
            if (!walletId.isNullOrBlank()) {
                append("?walletId=")
                append(urlEncode(walletId))
            }
        }
        return getOptional(query, StatementRequestQuoteView.serializer())
    }

    suspend fun requestStatementDelivery(
        request: StatementRequest,
        walletId: String? = null
    ): StatementDeliveryView {
        val query = buildString {
            append("/statements/request")
            // This builds the same walletId query as the quote request, so both calls target the
            // same wallet.
            if (!walletId.isNullOrBlank()) {
                append("?walletId=")
                append(urlEncode(walletId))
            }
        }
        return post(query, request, StatementRequest.serializer(), StatementDeliveryView.serializer())
    }

}
