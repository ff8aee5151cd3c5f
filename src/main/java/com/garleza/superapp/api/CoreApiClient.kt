/*
 * Wraps the backend REST API for the app. Each public suspend method builds a path from clamped,
 * trimmed and URL-encoded values and hands it, with kotlinx serializers, to a small set of private
 * transport helpers. Every helper runs its request inside withAuthorizedToken, which fetches a
 * bearer token. When a SessionExpiredException surfaces and a force-refresh provider exists, it
 * refreshes once and retries once; unrecoverable expiry is reported through onSessionExpired.
 * Error statuses the helpers inspect become exceptions through apiFailure, which checks session
 * expiry, then overdraft consent, then builds an ApiException with a user-facing message.
 * Organization and audit headers come from provider lambdas that are read as each request is
 * built.
 */
package com.garleza.superapp.api

import android.util.Log
import com.garleza.superapp.BuildConfig
import com.garleza.superapp.auth.SessionExpiredException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds the same text that responseErrorMessage returns when an error body points at an
 * unavailable, missing, inactive or unverified agent.
 */
const val CUSTOMER_AGENT_UNAVAILABLE_MESSAGE =
    "This agent is not currently available for cash withdrawal. Search for an active agent and try again."


/**
 * Each request reads its token from tokenProvider. forceRefreshTokenProvider, when given, allows a
 * single refresh-and-retry after a session failure; without it, expiry is reported at once. The
 * organization, unit and audit providers are invoked while each request is built rather than
 * captured once. A failing onSessionExpired callback is logged and swallowed by
 * notifySessionExpired.
 */
class CoreApiClient(
    private val baseUrl: String,
    private val tokenProvider: suspend () -> String,
    private val forceRefreshTokenProvider: (suspend () -> String)? = null,
    private val onSessionExpired: (SessionExpiredException) -> Unit = {},
    private val organizationIdProvider: () -> Int? = { null },
    private val organizationUnitIdProvider: () -> Int? = { null },
    private val auditHeadersProvider: () -> Map<String, String> = { emptyMap() }
) {
    internal val logTag = "CoreApiClient"
    // Connect, read and write limits apply per phase, while callTimeout bounds the whole call at
    // 60 s. A transfer that keeps trickling data can therefore still be cut off even though no
    // single read reaches 45 s.
    internal val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .writeTimeout(45, TimeUnit.SECONDS)
        .callTimeout(60, TimeUnit.SECONDS)
        .build()
    // ignoreUnknownKeys lets responses carry fields the view classes lack. With explicitNulls =
    // false, null properties are left out of encoded request bodies and absent nullable fields
    // decode as null.
    internal val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    // Uses get, so a 404 here becomes an exception rather than the null that getOptional-based
    // methods return.
    suspend fun getMyPrimaryWallet(): WalletView {
        return get(
            path = "/wallets/me",
            serializer = WalletView.serializer()
        )
    }

    suspend fun getMyPrimaryBalance(): BalanceView {
        return get(
            path = "/wallets/me/balance",
            serializer = BalanceView.serializer()
        )
    }

    suspend fun getDashboardBootstrap(limit: Int = 25): CustomerDashboardBootstrapView? {
        // Out-of-range limits are pulled into 1..50, so 0 sends limit=1 and 80 sends limit=50; a
        // 404 makes the result null.
        val safeLimit = limit.coerceIn(1, 50)
        return getOptional(
            path = "/wallets/me/dashboard?limit=$safeLimit",
            serializer = CustomerDashboardBootstrapView.serializer()
        )
    }

    suspend fun getMyOrganization(): OrganizationSummaryView {
        return get(
            path = "/organizations/me",
            serializer = OrganizationSummaryView.serializer(),
            extraHeaders = organizationHeaders(includeOrganizationUnit = false)
        )
    }

    suspend fun getMyOrganizationProfile(): OrganizationProfileView? {
        return getOptional(
            path = "/organizations/me/profile",
            serializer = OrganizationProfileView.serializer(),
            extraHeaders = organizationHeaders(includeOrganizationUnit = false)
        )
    }

    suspend fun listNpsParticipants(): List<NpsParticipantView> {
        val payload = get(
            path = "/nps/participants?destinationType=ALL",
            serializer = JsonElement.serializer()
        )
        // The body is read as a raw JsonElement and handed, with this client's Json settings, to
        // decodeNpsParticipants; because get is used, a 404 throws instead of giving an empty
        // list.
        return decodeNpsParticipants(payload, json)
    }

    suspend fun listAssignedOrganizationUnits(): List<OrganizationUnitView> {
        // A 404 yields an empty list; organizationHeaders is told to leave out the unit header, so
        // only the organization ID can be sent.
        return getOptional(
            path = "/organization-units/assigned",
            serializer = ListSerializer(OrganizationUnitView.serializer()),
            extraHeaders = organizationHeaders(includeOrganizationUnit = false)
        ).orEmpty()
    }

    suspend fun listFloatTransferDestinations(sourceUnitId: Long): List<OrgUnitTransferDestinationView> {
        return getOptional(
            path = "/org/wallets/transfers/destinations?sourceUnitId=$sourceUnitId",
            serializer = ListSerializer(OrgUnitTransferDestinationView.serializer()),
            extraHeaders = organizationHeaders(includeOrganizationUnit = false)
        ).orEmpty()
    }

    suspend fun resolveFloatTransferDestination(
        sourceUnitId: Long,
        identifier: String
    ): OrgUnitTransferDestinationView? {
        // The identifier is trimmed first; a blank one returns null without a network call, and a
        // 404 also returns null.
        val normalizedIdentifier = identifier.trim()
        if (normalizedIdentifier.isBlank()) {
            return null
        }
        return getOptional(
            path = "/org/wallets/transfers/destinations/resolve?sourceUnitId=$sourceUnitId&identifier=${urlEncode(normalizedIdentifier)}",
            serializer = OrgUnitTransferDestinationView.serializer(),
            extraHeaders = organizationHeaders(includeOrganizationUnit = false)
        )
    }

    suspend fun getFloatFundingDestination(unitId: Long): OrgUnitTransferDestinationView? {
        // unitId goes into the query unchanged, and a 404 returns null instead of throwing.
        return getOptional(
            path = "/org/wallets/transfers/funding-destination?unitId=$unitId",
            serializer = OrgUnitTransferDestinationView.serializer(),
            extraHeaders = organizationHeaders(includeOrganizationUnit = false)
        )
    }

    suspend fun listOrganizationUnitsAdmin(
        organizationId: Int,
        page: Int = 0,
        size: Int = 200
    ): List<OrganizationUnitView> {
        val safePage = page.coerceAtLeast(0)
        // page is floored at 0 and size is kept in 1..500, so page=-2 with size=1000 is sent as
        // page=0&size=500.
        val safeSize = size.coerceIn(1, 500)
        val envelope = getOptional(
            path = "/admin/organization-units?organizationId=$organizationId&page=$safePage&size=$safeSize",
            serializer = PagedEnvelope.serializer(OrganizationUnitView.serializer()),
            extraHeaders = organizationHeaders(includeOrganizationUnit = false)
        )
        // The page may be delivered under items, content or results.
        return envelope?.items
            ?: envelope?.content
            ?: envelope?.results
            ?: emptyList()
    }

    suspend fun getOrgWalletSummary(
        fromDate: String? = null,
        toDate: String? = null,
        limit: Int? = null
    ): OrgWalletSummaryView {
        // Only non-blank dates are encoded into the query, and a given limit is clamped to 1..100,
        // so a call with only limit=500 requests /org/wallets/summary?limit=100.
        val queryParts = mutableListOf<String>()
        if (!fromDate.isNullOrBlank()) {
            queryParts.add("fromDate=${urlEncode(fromDate)}")
        }
        if (!toDate.isNullOrBlank()) {
            queryParts.add("toDate=${urlEncode(toDate)}")
        }
        if (limit != null) {
            queryParts.add("limit=${limit.coerceIn(1, 100)}")
        }
        // With no parts the bare path is used, so no dangling question mark is sent.
        val query = if (queryParts.isEmpty()) "" else "?${queryParts.joinToString("&")}"
        // Unlike most organization calls here, this one uses the organizationHeaders defaults, so
        // the unit header from the provider is included when it is positive.
        return get(
            path = "/org/wallets/summary$query",
            serializer = OrgWalletSummaryView.serializer(),
            extraHeaders = organizationHeaders()
        )
    }

    suspend fun searchOrgTransactions(
        request: OrganizationTransactionSearchRequest
    ): PagedEnvelope<OrganizationTransactionDetailsView> {
        // Returns the whole PagedEnvelope so the caller picks among its list and paging fields;
        // only the organization header is attached, and any error status throws.
        return post(
            path = "/org/transactions/search",
            payload = request,
            payloadSerializer = OrganizationTransactionSearchRequest.serializer(),
            responseSerializer = PagedEnvelope.serializer(OrganizationTransactionDetailsView.serializer()),
            extraHeaders = organizationHeaders(includeOrganizationUnit = false)
        )
    }

    suspend fun searchOrgTransactionsV2(
        request: OrganizationTransactionSearchRequest
    ): PagedEnvelope<OrgTransactionView> {
        return post(
            path = "/org/transactions/search-v2",
            payload = request,
            payloadSerializer = OrganizationTransactionSearchRequest.serializer(),
            responseSerializer = PagedEnvelope.serializer(OrgTransactionView.serializer()),
            extraHeaders = organizationHeaders(includeOrganizationUnit = false)
        )
    }

    suspend fun searchOrgUnitTransactions(
        request: OrganizationTransactionSearchRequest,
        organizationUnitId: Int? = null
    ): PagedEnvelope<OrganizationTransactionDetailsView> {
        // Passing organizationUnitId explicitly, even as null, replaces organizationHeaders'
        // provider default, so when this argument is null no X-Organization-Unit-Id header is sent
        // at all.
        return post(
            path = "/org/transactions/search-units",
            payload = request,
            payloadSerializer = OrganizationTransactionSearchRequest.serializer(),
            responseSerializer = PagedEnvelope.serializer(OrganizationTransactionDetailsView.serializer()),
            extraHeaders = organizationHeaders(organizationUnitId = organizationUnitId)
        )
    }


    suspend fun getWalletPortfolioSummary(): WalletPortfolioSummaryView? {
        // Tries the portfolio route first and falls back only when it answers 404; any other error
        // from the first route is thrown, and the second is not tried.
        return getFirstAvailable(
            paths = listOf(
                "/wallets/portfolio-summary",
                "/wallets/me/summary"
            ),
            serializer = WalletPortfolioSummaryView.serializer()
        )
    }

    suspend fun getBeneficiaries(): List<BeneficiaryView> {
        return getOptional(
            path = "/beneficiaries",
            serializer = ListSerializer(BeneficiaryView.serializer())
        ).orEmpty()
    }

    suspend fun getFavoriteBillers(): List<FavoriteBillerView> {
        // Both favorites routes are tried in order; when each answers 404, the result is an empty
        // list.
        return getFirstAvailable(
            paths = listOf(
                "/billers/favorites",
                "/payments/billers/favorites"
            ),
            serializer = ListSerializer(FavoriteBillerView.serializer())
        ).orEmpty()
    }

    suspend fun listOrganizations(
        type: String? = null,
        active: Boolean? = null,
        search: String? = null,
        page: Int = 0,
        size: Int = 200
    ): List<OrganizationSummaryView> {
        // page and size are always sent, with size kept in 1..500. type and search are encoded
        // only when non-blank, and active only when set, so active=false is sent but null is not.
        val query = buildList {
            if (!type.isNullOrBlank()) add("type=${urlEncode(type)}")
            if (active != null) add("active=$active")
            if (!search.isNullOrBlank()) add("search=${urlEncode(search)}")
            add("page=${page.coerceAtLeast(0)}")
            add("size=${size.coerceIn(1, 500)}")
        }.joinToString("&")
        // Sent without organization headers; the list comes from whichever of items, content or
        // results the envelope fills first, or is empty on a 404.
        val envelope = getOptional(
            path = "/organizations?$query",
            serializer = PagedEnvelope.serializer(OrganizationSummaryView.serializer())
        )
        return envelope?.items
            ?: envelope?.content
            ?: envelope?.results
            ?: emptyList()
    }

    suspend fun listAgentDirectory(
        search: String? = null,
        page: Int = 0,
        size: Int = 20
    ): List<AgentDirectoryEntryView> {
        // size is capped at 50 here, so size=200 asks for 50 entries; a blank search term is left
        // out.
        val query = buildList {
            if (!search.isNullOrBlank()) add("search=${urlEncode(search)}")
            add("page=${page.coerceAtLeast(0)}")
            add("size=${size.coerceIn(1, 50)}")
        }.joinToString("&")
        val envelope = getOptional(
            path = "/agents/directory?$query",
            serializer = PagedEnvelope.serializer(AgentDirectoryEntryView.serializer())
        )
        return envelope?.items
            ?: envelope?.content
            ?: envelope?.results
            ?: emptyList()
    }

    // V2 org unit transaction search
    suspend fun searchOrgUnitTransactionsV2(
        request: OrganizationTransactionSearchRequest,
        organizationUnitId: Int? = null
    ): PagedEnvelope<OrgTransactionView> =
        post(
            path = "/org/transactions/search-units-v2",
            payload = request,
            payloadSerializer = OrganizationTransactionSearchRequest.serializer(),
            responseSerializer = PagedEnvelope.serializer(OrgTransactionView.serializer()),
            extraHeaders = organizationHeaders(organizationUnitId = organizationUnitId)
        )

    suspend fun listOrgPayoutBatches(
        status: String? = null,
        page: Int = 0,
        size: Int = 50
    ): PagedEnvelope<OrganizationPayoutBatchView> {
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 200)
        // The query always begins with page and size, and status is appended only when non-blank,
        // so status = "" requests ?page=0&size=50.
        val path = buildString {
            append("/org/payouts/batches")
            append("?page=$safePage")
            append("&size=$safeSize")
            if (!status.isNullOrBlank()) append("&status=${urlEncode(status)}")
        }
        // Uses get, so a 404 throws; organizationHeaders(false) leaves out the unit header.
        return get(
            path = path,
            serializer = PagedEnvelope.serializer(OrganizationPayoutBatchView.serializer()),
            extraHeaders = organizationHeaders(false)
        )
    }

    suspend fun listOrgSettlementBatches(
        page: Int = 0,
        size: Int = 50
    ): PagedEnvelope<OrganizationSettlementBatchView> {
        val safePage = page.coerceAtLeast(0)
        // size is clamped to 1..200 and the envelope is returned whole; a 404 throws because get
        // is used.
        val safeSize = size.coerceIn(1, 200)
        val path = "/settlements?page=$safePage&size=$safeSize"
        return get(
            path = path,
            serializer = PagedEnvelope.serializer(OrganizationSettlementBatchView.serializer()),
            extraHeaders = organizationHeaders(false)
        )
    }

    suspend fun listOrgUsers(page: Int = 0, size: Int = 200): List<OrganizationUserView> {
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 500)
        // A 404, or an envelope with none of items, content or results, yields an empty list.
        val envelope = getOptional(
            path = "/organizations/me/users?page=$safePage&size=$safeSize",
            serializer = PagedEnvelope.serializer(OrganizationUserView.serializer()),
            extraHeaders = organizationHeaders(false)
        )
        return envelope?.items
            ?: envelope?.content
            ?: envelope?.results
            ?: emptyList()
    }

    suspend fun getOrgPayoutBatchDetails(batchId: String): OrganizationPayoutBatchView? =
        getOptional(
            path = "/org/payouts/batches/${urlEncode(batchId)}",
            serializer = OrganizationPayoutBatchView.serializer(),
            extraHeaders = organizationHeaders(false)
        )

    suspend fun listOrgPayoutBatchItems(
        batchId: String,
        page: Int = 0,
        size: Int = 50
    ): PagedEnvelope<OrganizationPayoutItemView> {
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 200)
        // Unlike getOrgPayoutBatchDetails, this uses get, so a missing batch throws instead of
        // returning null.
        return get(
            path = "/org/payouts/batches/${urlEncode(batchId)}/items?page=$safePage&size=$safeSize",
            serializer = PagedEnvelope.serializer(OrganizationPayoutItemView.serializer()),
            extraHeaders = organizationHeaders(false)
        )
    }

    suspend fun approveOrgPayoutBatch(batchId: String): OrganizationPayoutBatchView =
        postEmpty(
            path = "/org/payouts/batches/${urlEncode(batchId)}/approve",
            responseSerializer = OrganizationPayoutBatchView.serializer(),
            extraHeaders = organizationHeaders(false)
        )

    suspend fun rejectOrgPayoutBatch(batchId: String): OrganizationPayoutBatchView =
        postEmpty(
            path = "/org/payouts/batches/${urlEncode(batchId)}/reject",
            responseSerializer = OrganizationPayoutBatchView.serializer(),
            extraHeaders = organizationHeaders(false)
        )

    suspend fun getMyTransactions(limit: Int = 25): List<TransactionView> =
        getWalletTransactions(walletId = null, limit = limit)

    suspend fun getWalletTransactions(walletId: String? = null, limit: Int = 25): List<TransactionView> =
        get(
            path = buildWalletTransactionsPath(walletId = walletId, limit = limit),
            serializer = ListSerializer(TransactionView.serializer())
        )

    suspend fun getWallets(): List<WalletSummaryView> =
        getOptional(
            path = "/wallets",
            serializer = ListSerializer(WalletSummaryView.serializer())
        ).orEmpty()


    /** Returns agents near a coordinate; the search radius is clamped to 0.5–100 km. */
    suspend fun listNearbyAgents(
        latitude: Double,
        longitude: Double,
        radiusKm: Double = 10.0
    ): List<NearbyAgentEntryView> = getOptional(
        path = "/agents/nearby?latitude=$latitude&longitude=$longitude&radius=${radiusKm.coerceIn(0.5, 100.0)}",
        serializer = ListSerializer(NearbyAgentEntryView.serializer())
    ) ?: emptyList()

    /** Returns the customer's recurring payments, or an empty list when none are available. */
    suspend fun getRecurringPayments(): List<RecurringPaymentView> =
        getOptional(
            path = "/payments/recurring",
            serializer = ListSerializer(RecurringPaymentView.serializer())
        ) ?: emptyList()

    /** Returns payment reminders from the first route that answers, or an empty list. */
    suspend fun getPaymentReminders(): List<ReminderView> =
        getFirstAvailable(
            paths = listOf("/payments/reminders", "/reminders"),
            serializer = ListSerializer(ReminderView.serializer())
        ) ?: emptyList()

    /** Returns the customer's connected devices, or an empty list when none are available. */
    suspend fun getConnectedDevices(): List<ConnectedDeviceView> =
        getOptional(
            path = "/profile/security/devices",
            serializer = ListSerializer(ConnectedDeviceView.serializer())
        ) ?: emptyList()

    /** Returns the customer's approval devices. */
    suspend fun listApprovalDevices(): List<ApprovalDeviceView> =
        getOptional(
            path = "/profile/security/approval-devices",
            serializer = ListSerializer(ApprovalDeviceView.serializer())
        ) ?: emptyList()

    /** Enrolls a device for approvals and returns the resulting device record. */
    suspend fun enrollApprovalDevice(request: ApprovalDeviceEnrollmentRequest): ApprovalDeviceView? =
        post(
            path = "/profile/security/approval-devices",
            payload = request,
            payloadSerializer = ApprovalDeviceEnrollmentRequest.serializer(),
            responseSerializer = ApprovalDeviceView.serializer()
        )

    /** Replaces the push token of an enrolled approval device. */
    suspend fun rotateApprovalDeviceToken(
        deviceId: String,
        pushToken: String
    ): ApprovalDeviceView? =
        post(
            path = "/profile/security/approval-devices/${urlEncode(deviceId)}/rotate-token",
            payload = ApprovalDeviceRotateTokenRequest(pushToken = pushToken),
            payloadSerializer = ApprovalDeviceRotateTokenRequest.serializer(),
            responseSerializer = ApprovalDeviceView.serializer()
        )

    /** Prefers the onboarding route and falls back to the customer root route. */
    suspend fun getMyOnboardingProfile(): CustomerOnboardingProfileView? =
        getFirstAvailable(
            paths = listOf("/customers/onboarding/me", "/customers/me"),
            serializer = CustomerOnboardingProfileView.serializer()
        )

    /** Loads the signed-in customer's profile from the customer root route. */
    suspend fun getMyCustomerProfile(): CustomerOnboardingProfileView? {
        // Logged at info level on every call, before the request is sent.
        Log.i(logTag, "Requesting /customers/me")
        return getOptional(
            path = "/customers/me",
            serializer = CustomerOnboardingProfileView.serializer()
        )
    }

    /** PUTs the editable customer profile fields and returns the updated profile. */
    suspend fun updateMyOnboardingProfile(
        request: CustomerOnboardingUpdateRequest
    ): CustomerOnboardingProfileView? =
        put(
            path = "/customers/onboarding/me",
            payload = request,
            payloadSerializer = CustomerOnboardingUpdateRequest.serializer(),
            responseSerializer = CustomerOnboardingProfileView.serializer()
        )

    /** Uploads a customer profile image as multipart form-data and returns the updated onboarding profile. */
    suspend fun uploadMyProfileImage(
        fileName: String,
        contentType: String,
        bytes: ByteArray
    ): CustomerOnboardingProfileView? =
        postMultipart(
            path = "/customers/onboarding/me/profile-image",
            fileFieldName = "file",
            fileName = fileName,
            contentType = contentType,
            bytes = bytes,
            responseSerializer = CustomerOnboardingProfileView.serializer()
        )

    /** Submits the onboarding profile and returns the resulting KYC profile snapshot. */
    suspend fun submitMyOnboardingProfile(): KycProfileView? =
        post(
            path = "/customers/onboarding/me/submit",
            payload = EmptyBody(),
            payloadSerializer = EmptyBody.serializer(),
            responseSerializer = KycProfileView.serializer()
        )

    /** Loads the customer's KYC profile, or null when it isn't available. */
    suspend fun getMyKycProfile(): KycProfileView? =
        getOptional(
            path = "/kyc/profile/me",
            serializer = KycProfileView.serializer()
        )

    /** Submits the customer's KYC profile and returns the updated profile. */
    suspend fun submitMyKycProfile(): KycProfileView? =
        post(
            path = "/kyc/profile/me/submit",
            payload = EmptyBody(),
            payloadSerializer = EmptyBody.serializer(),
            responseSerializer = KycProfileView.serializer()
        )

    /** Returns the documents that belong to the authenticated customer, or an empty list. */
    suspend fun getMyKycDocuments(): List<KycDocumentView> =
        getOptional(
            path = "/kyc/documents/me",
            serializer = ListSerializer(KycDocumentView.serializer())
        ) ?: emptyList()

    /** Uploads a KYC document as multipart form-data; a blank document number is left out. */
    suspend fun uploadMyKycDocument(
        documentType: String,
        fileName: String,
        contentType: String,
        bytes: ByteArray,
        documentNumber: String? = null
    ): KycDocumentView? =
        postMultipart(
            path = "/kyc/documents/me",
            fileFieldName = "file",
            fileName = fileName,
            contentType = contentType,
            bytes = bytes,
            formFields = buildMap {
                // documentType is always sent, even when blank; these form fields are written
                // before the file part in the multipart body.
                put("documentType", documentType)
                if (!documentNumber.isNullOrBlank()) {
                    // A non-blank number is trimmed before it is added.
                    put("documentNumber", documentNumber.trim())
                }
            },
            responseSerializer = KycDocumentView.serializer()
        )

    /** Returns a download URL for a KYC document, with the expiry clamped to between one minute and seven days. */
    suspend fun getKycDocumentDownloadUrl(
        documentId: String,
        expiryInSeconds: Int = 3600
    ): String? {
        val normalizedId = documentId.trim()
        // A blank ID after trimming returns null without a request.
        if (normalizedId.isBlank()) return null

        // 7 * 24 * 60 * 60 is 604800 seconds, so 30 is raised to 60 and 10,000,000 is lowered to
        // 604800 before the query is built.
        val safeExpiry = expiryInSeconds.coerceIn(60, 7 * 24 * 60 * 60)
        val endpoint = "/kyc/documents/${urlEncode(normalizedId)}/url?expiryInSeconds=$safeExpiry"
        // The plain-text body is trimmed, and a blank one becomes null; an error status throws
        // from getPlainText.
        return getPlainText(endpoint)?.trim()?.ifBlank { null }
    }

    /** Loads the customer's notification preferences. */
    suspend fun getMyPreferences(): NotificationPreferencesView? =
        getOptional(
            path = "/customers/onboarding/me/preferences",
            serializer = NotificationPreferencesView.serializer()
        )

    /** PUTs the customer's preferences and returns the updated notification preferences. */
    suspend fun updateMyPreferences(
        request: CustomerPreferencesUpdateRequest
    ): NotificationPreferencesView? =
        put(
            path = "/customers/onboarding/me/preferences",
            payload = request,
            payloadSerializer = CustomerPreferencesUpdateRequest.serializer(),
            responseSerializer = NotificationPreferencesView.serializer()
        )


    // Hot deals, product catalog and balances, transfers and recipient lookup, profile security,
    // and bill, merchant, airtime and wallet payments.
    suspend fun getHotDeals(locale: String, limit: Int): List<ProductDealView> {
        val safeLimit = limit.coerceIn(1, 50)
        // Blank locales fall back to en and the value is lowercased, so " FR " is sent as fr;
        // limit is clamped to 1..50, and the channel is fixed to MOBILE_APP.
        val normalizedLocale = locale.trim().ifBlank { "en" }.lowercase()
        val path = buildString {
            append("/products/deals?channel=MOBILE_APP")
            append("&locale=").append(urlEncode(normalizedLocale))
            append("&limit=").append(safeLimit)
        }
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
            // A blank channel falls back to MOBILE_APP; page is floored at 0 and size capped at
            // 100.
            add("channel=" + urlEncode(channel.trim().ifBlank { "MOBILE_APP" }))
            add("page=" + page.coerceAtLeast(0))
            add("size=" + size.coerceIn(1, 100))
            // category and search are trimmed and added only when something remains.
            category?.trim()?.takeIf { it.isNotBlank() }?.let { add("category=" + urlEncode(it)) }
            search?.trim()?.takeIf { it.isNotBlank() }?.let { add("search=" + urlEncode(it)) }
        }.joinToString("&")
        val envelope = getOptional(
            "/products/catalog?$params",
            PagedEnvelope.serializer(ProductServiceView.serializer())
        )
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
        // A blank amount returns null before any request; otherwise the trimmed amount is encoded,
        // and a 404 also returns null.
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
        // The transfer route is tried first; only a 404 there leads to the phone-number lookup,
        // and any other error is thrown.
        val primaryPath = buildString {
            append("/transfers/resolve?recipient=").append(urlEncode(normalizedRecipient))
            if (!walletId.isNullOrBlank()) {
                append("&walletId=").append(urlEncode(walletId))
            }
        }
        // The fallback ignores walletId and sends the trimmed recipient as phoneNumber.
        val fallbackPath = "/customers/resolve?phoneNumber=" + urlEncode(normalizedRecipient)
        return getFirstAvailable(
            paths = listOf(primaryPath, fallbackPath),
            serializer = TransferRecipientLookupView.serializer()
        )
    }

    suspend fun revokeConnectedDevice(sessionId: String) {
        // The session ID is URL-encoded; any error status, including 404, throws from delete.
        delete("/profile/security/devices/${urlEncode(sessionId)}")
    }

    suspend fun deletePasskeyCredential(credentialId: String): ProfileSecurityStatusView {
        // Two requests are made: a failed delete throws before the status is read, and a failed
        // status read throws after the delete has already succeeded.
        delete("/profile/security/passkeys/${urlEncode(credentialId)}")
        return getProfileSecurityStatus()
    }

    suspend fun sendMoney(request: SendMoneyRequest, idempotencyKey: String): TransactionView {
        val safeIdempotencyKey = idempotencyKey.trim()
        // A null-free but blank or whitespace-only key fails with IllegalArgumentException before
        // anything is sent; the trimmed key goes out as X-Idempotency-Key, and no key is generated
        // for this flow.
        require(safeIdempotencyKey.isNotBlank()) { "A stable P2P idempotency key is required." }
        return post(
            path = "/transfers",
            payload = request,
            payloadSerializer = SendMoneyRequest.serializer(),
            responseSerializer = TransactionView.serializer(),
            extraHeaders = mapOf("X-Idempotency-Key" to safeIdempotencyKey)
        )
    }

    suspend fun quoteBill(request: PayBillRequest): CustomerPaymentFeeQuoteView =
        post(
            path = "/payments/biller/quote",
            payload = request,
            payloadSerializer = PayBillRequest.serializer(),
            responseSerializer = CustomerPaymentFeeQuoteView.serializer(),
            extraHeaders = mapOf("X-Idempotency-Key" to requireQuoteOperationId(request.idempotencyKey, "bill payment"))
        )

    suspend fun payBill(request: PayBillRequest): PaymentOperationResultView {
        // Checks run before any network work: first the operation ID, then a UUID quote ID and a
        // 64-character lowercase hex fingerprint. Each failure throws IllegalArgumentException.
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

    suspend fun topUpWallet(request: TopupRequest): TransactionView =
        post(
            path = "/wallet/topup",
            payload = request,
            payloadSerializer = TopupRequest.serializer(),
            responseSerializer = TransactionView.serializer(),
            extraHeaders = mapOf("X-Idempotency-Key" to "MOBILE-TOPUP-${UUID.randomUUID()}")
        )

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

    // Sent without idempotency or organization headers.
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
        // Validation matches payBill: operation ID first, then quote evidence, all before the
        // request.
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

    private fun requireQuoteOperationId(value: String?, flow: String): String {
        // A null or whitespace-only value fails; otherwise the trimmed value is returned, so "
        // op-1 " becomes op-1.
        val safeId = value?.trim().takeUnless { it.isNullOrBlank() }
        require(safeId != null) { "A stable operation ID is required before requesting a $flow quote." }
        return safeId
    }

    suspend fun outboundNpsTransfer(request: NpsOutboundTransferRequest): NpsOutboundResultView =
        post("/transfers/nps/outbound", request, NpsOutboundTransferRequest.serializer(), NpsOutboundResultView.serializer())

    /** Agent-assisted cash-out quote used before presenting final customer authorization. */
    suspend fun getAgentWithdrawQuote(
        agentIdentifier: String,
        customerMsisdn: String,
        amount: String,
        walletId: String? = null,
        transactionReference: String
    ): AgentWithdrawQuoteView {
        // The transaction reference goes through requireStableAgentWithdrawTransactionReference,
        // and its returned value is what goes into the query.
        val operationId = requireStableAgentWithdrawTransactionReference(transactionReference)
        // walletId is added only when not blank and is trimmed after that check; the other values
        // are trimmed and encoded, and a 404 throws because get is used.
        val walletQuery = walletId?.takeIf { value -> value.isNotBlank() }?.let { value -> "&walletId=${urlEncode(value.trim())}" }.orEmpty()
        return get(
            "/agents/withdraw/quote?agentIdentifier=${urlEncode(agentIdentifier.trim())}&customerMsisdn=${urlEncode(customerMsisdn.trim())}&amount=${urlEncode(amount.trim())}$walletQuery&transactionReference=${urlEncode(operationId)}",
            AgentWithdrawQuoteView.serializer()
        )
    }

    /** Direct agent-assisted withdrawal; callers must include quote evidence and a customer PIN. */
    suspend fun withdrawFromAgent(request: AgentWithdrawRequestPayload): AgentTransactionResultView {
        // Three checks run in order before the request: the transaction reference, the quote ID
        // and fingerprint, then a non-blank customer PIN. The last two throw
        // IllegalArgumentException.
        val operationId = requireStableAgentWithdrawTransactionReference(request.transactionReference)
        requireQuoteEvidence(request.feeQuoteId, request.feeQuoteFingerprint, "agent cash-out")
        require(!request.customerPin.isNullOrBlank()) { "A customer transaction PIN is required before submitting a direct agent cash-out." }
        // The validated reference doubles as the X-Idempotency-Key.
        return post(
            "/agents/withdraw",
            request,
            AgentWithdrawRequestPayload.serializer(),
            AgentTransactionResultView.serializer(),
            mapOf("X-Idempotency-Key" to operationId)
        )
    }

    // Attaches organization and unit headers but no idempotency key.
    suspend fun depositWithAgent(request: AgentDepositRequestPayload): AgentTransactionResultView =
        post(
            "/agents/deposit",
            request,
            AgentDepositRequestPayload.serializer(),
            AgentTransactionResultView.serializer(),
            extraHeaders = organizationHeaders()
        )

    /** Queue a customer-authorized agent cash-out, authorized by a PIN or a valid authorization ID. */
    suspend fun createAgentCashOutRequest(request: AgentWithdrawRequestPayload): AgentCashOutRequestView {
        val operationId = requireStableAgentWithdrawTransactionReference(request.transactionReference)
        requireQuoteEvidence(request.feeQuoteId, request.feeQuoteFingerprint, "queued agent cash-out")
        // An authorization ID counts only if it parses as a UUID after trimming; a malformed one
        // is treated as absent.
        val authorizationId = request.authorizationId?.trim()?.takeIf { value -> runCatching { UUID.fromString(value) }.isSuccess }
        // Either a non-blank PIN or a valid authorization ID satisfies the check; the request
        // itself is sent unmodified, including the untrimmed authorizationId.
        require(!request.customerPin.isNullOrBlank() || authorizationId != null) {
            "Customer authorization evidence is required before creating an agent cash-out request."
        }
        return post(
            "/agents/cash-out-requests",
            request,
            AgentWithdrawRequestPayload.serializer(),
            AgentCashOutRequestView.serializer(),
            mapOf("X-Idempotency-Key" to operationId)
        )
    }

    suspend fun listAgentCashOutRequests(status: String = "PENDING_AGENT_CONFIRMATION", size: Int = 50): List<AgentCashOutRequestView> =
        get("/agents/cash-out-requests?status=${urlEncode(status)}&size=${size.coerceIn(1, 100)}", ListSerializer(AgentCashOutRequestView.serializer()), organizationHeaders())

    suspend fun confirmAgentCashOutRequest(id: String, notes: String? = null): AgentCashOutRequestView =
        post("/agents/cash-out-requests/${urlEncode(id)}/confirm", AgentCashOutRequestActionPayload(notes = notes?.takeIf { it.isNotBlank() }), AgentCashOutRequestActionPayload.serializer(), AgentCashOutRequestView.serializer(), organizationHeaders())

    suspend fun rejectAgentCashOutRequest(id: String, reason: String? = null): AgentCashOutRequestView =
        post("/agents/cash-out-requests/${urlEncode(id)}/reject", AgentCashOutRequestActionPayload(reason = reason?.takeIf { it.isNotBlank() }), AgentCashOutRequestActionPayload.serializer(), AgentCashOutRequestView.serializer(), organizationHeaders())

    suspend fun resolveMerchant(identifier: String, organizationId: String? = null): MerchantResolveView? {
        val normalized = identifier.trim()
        if (normalized.isBlank()) return null
        // organizationId is appended only when non-blank, and a blank identifier has already
        // returned null without a request.
        val orgId = organizationId?.takeIf { it.isNotBlank() }?.let { "&organizationId=${urlEncode(it)}" }.orEmpty()
        return getOptional("/payments/merchants/resolve?identifier=${urlEncode(normalized)}$orgId", MerchantResolveView.serializer())
    }
    suspend fun getProfileSecurityStatus(): ProfileSecurityStatusView =
        get("/profile/security", ProfileSecurityStatusView.serializer())

    suspend fun enrollOverdraft(): ProfileSecurityStatusView =
        post("/profile/security/overdraft/enroll", EmptyBody(), EmptyBody.serializer(), ProfileSecurityStatusView.serializer())

    suspend fun getLoanOffers(): LoanOfferResponseView? =
        getOptional("/loans/offers", LoanOfferResponseView.serializer())

    suspend fun listMyLoans(): List<CustomerLoanView> =
        getOptional("/loans/me", ListSerializer(CustomerLoanView.serializer())).orEmpty()

    suspend fun getMyLoanServicing(loanId: String): LoanServicingView? =
        getOptional("/loans/me/${urlEncode(loanId)}/servicing", LoanServicingView.serializer())

    suspend fun getMyOverdraft(): OverdraftView? =
        getOptional("/loans/overdraft/me", OverdraftView.serializer())

    suspend fun applyLoan(request: LoanApplyRequestView): LoanApplicationResponseView =
        post("/loans", request, LoanApplyRequestView.serializer(), LoanApplicationResponseView.serializer())

    suspend fun applyExternalLoan(request: ExternalLoanApplicationRequestView): ExternalLoanApplicationResponseView =
        post("/loans/external/applications", request, ExternalLoanApplicationRequestView.serializer(), ExternalLoanApplicationResponseView.serializer())

    suspend fun makeLoanRepayment(request: LoanRepaymentRequestPayloadView): LoanRepaymentResponseView =
        post("/payments/loan-repayment", request, LoanRepaymentRequestPayloadView.serializer(), LoanRepaymentResponseView.serializer())

    suspend fun listCustomerInvoices(status: String? = null, query: String? = null, page: Int = 0, size: Int = 30): List<CustomerInvoiceView> {
        val params = buildList {
            add("page=${page.coerceAtLeast(0)}")
            add("size=${size.coerceIn(1, 100)}")
            // status and query are trimmed and added only when non-blank; page and size are always
            // present.
            if (!status.isNullOrBlank()) add("status=${urlEncode(status.trim())}")
            if (!query.isNullOrBlank()) add("query=${urlEncode(query.trim())}")
        }.joinToString("&")
        val envelope = getOptional("/customers/invoices?$params", PagedEnvelope.serializer(CustomerInvoiceView.serializer()))
        // Reads items, then content, then results; orEmpty on the last covers both a 404 and an
        // envelope with no list.
        return envelope?.items ?: envelope?.content ?: envelope?.results.orEmpty()
    }

    suspend fun payCustomerInvoice(invoiceId: String, request: CustomerInvoicePaymentRequest): CustomerInvoicePaymentView =
        post("/customers/invoices/${urlEncode(invoiceId)}/pay", request, CustomerInvoicePaymentRequest.serializer(), CustomerInvoicePaymentView.serializer())

    suspend fun requireTotpOnNextLogin(): ProfileSecurityStatusView =
        post("/profile/security/totp/require", EmptyBody(), EmptyBody.serializer(), ProfileSecurityStatusView.serializer())

    suspend fun disableTotp(): ProfileSecurityStatusView =
        post("/profile/security/totp/disable", EmptyBody(), EmptyBody.serializer(), ProfileSecurityStatusView.serializer())

    suspend fun enrollTransactionPin(pin: String, confirmPin: String): ProfileSecurityStatusView =
        post(
            "/profile/security/transaction-pin/enroll",
            TransactionPinEnrollmentRequest(pin, confirmPin),
            TransactionPinEnrollmentRequest.serializer(),
            ProfileSecurityStatusView.serializer()
        )

    // Both checks throw IllegalArgumentException. The quote ID is trimmed and must parse as a
    // UUID, while the fingerprint is not trimmed and must be exactly 64 lowercase hex characters.
    private fun requireQuoteEvidence(quoteId: String?, fingerprint: String?, flow: String) {
        require(quoteId?.trim()?.let { value -> runCatching { UUID.fromString(value) }.getOrNull() } != null) { "An active fee quote with a valid quote ID is required before submitting a $flow." }
        // An uppercase hex digest, or one with surrounding spaces, fails this regex.
        require(fingerprint?.matches(Regex("^[a-f0-9]{64}$")) == true) { "Valid immutable fee quote evidence is required before submitting a $flow." }
    }

    suspend fun requestTransactionPinReset(
        reason: String,
        lastTransactionReference: String?,
        identityConfirmation: String?,
        preferredContact: String?
    ): ProfileSecurityStatusView =
        post(
            path = "/profile/security/transaction-pin/reset-request",
            payload = TransactionPinResetRequest(
                reason = reason,
                lastTransactionReference = lastTransactionReference,
                identityConfirmation = identityConfirmation,
                preferredContact = preferredContact
            ),
            payloadSerializer = TransactionPinResetRequest.serializer(),
            responseSerializer = ProfileSecurityStatusView.serializer()
        )

    suspend fun completeTransactionPinReset(
        oldPin: String,
        pin: String,
        confirmPin: String
    ): ProfileSecurityStatusView =
        post(
            path = "/profile/security/transaction-pin/reset/complete",
            payload = TransactionPinResetCompletionRequest(
                oldPin = oldPin,
                pin = pin,
                confirmPin = confirmPin
            ),
            payloadSerializer = TransactionPinResetCompletionRequest.serializer(),
            responseSerializer = ProfileSecurityStatusView.serializer()
        )

    suspend fun updateCustomerPortalWebLoginMode(mode: String): ProfileSecurityStatusView =
        post(
            path = "/profile/security/customer-portal-web-login-mode",
            payload = CustomerPortalWebLoginModeUpdateRequest(mode),
            payloadSerializer = CustomerPortalWebLoginModeUpdateRequest.serializer(),
            responseSerializer = ProfileSecurityStatusView.serializer()
        )

    suspend fun getMobileWebLoginRequest(requestId: String): MobileWebLoginRequestView =
        get("/profile/security/mobile-web-login/requests/${urlEncode(requestId)}", MobileWebLoginRequestView.serializer())

    suspend fun approveMobileWebLoginRequest(requestId: String): MobileWebLoginRequestView =
        post(
            path = "/profile/security/mobile-web-login/requests/${urlEncode(requestId)}/approve",
            payload = EmptyBody(),
            payloadSerializer = EmptyBody.serializer(),
            responseSerializer = MobileWebLoginRequestView.serializer()
        )

    suspend fun denyMobileWebLoginRequest(requestId: String): MobileWebLoginRequestView =
        post(
            path = "/profile/security/mobile-web-login/requests/${urlEncode(requestId)}/deny",
            payload = EmptyBody(),
            payloadSerializer = EmptyBody.serializer(),
            responseSerializer = MobileWebLoginRequestView.serializer()
        )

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
                // A non-blank cacheBust adds ?t=value, so repeated reads use distinct URLs;
                // without it the bare path is requested.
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
            payload = request,
            payloadSerializer = TransactionAuthorizationDecisionRequest.serializer(),
            responseSerializer = TransactionAuthorizationView.serializer()
        )

    suspend fun denyTransactionAuthorization(
        authorizationId: String,
        request: TransactionAuthorizationDenyRequest,
    ): TransactionAuthorizationView =
        post(
            path = "/transaction-authorizations/${urlEncode(authorizationId)}/deny",
            payload = request,
            payloadSerializer = TransactionAuthorizationDenyRequest.serializer(),
            responseSerializer = TransactionAuthorizationView.serializer()
        )

    // Builds a NotificationPageView whose page, size and total prefer what the envelope reports
    // over the requested values.
    suspend fun getMyNotifications(page: Int = 0, size: Int = 20): NotificationPageView {
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 100)
        // A 404 returns an empty page that echoes the clamped request values with a total of 0.
        val envelope = getOptional(
            "/notifications/me?page=$safePage&size=$safeSize",
            PagedEnvelope.serializer(NotificationItemView.serializer())
        ) ?: return NotificationPageView(emptyList(), safePage, safeSize, 0)

        val items = envelope.items ?: envelope.content ?: envelope.results ?: emptyList()
        // Page comes from page, then number, then the request, so an envelope carrying only number
        // "3" yields page 3.
        val resolvedPage = parseInt(envelope.page) ?: parseInt(envelope.number) ?: safePage
        val resolvedSize = parseInt(envelope.size) ?: safeSize
        // With neither total nor totalElements parseable, the total falls back to the number of
        // items received, so 7 items give a total of 7.
        val total = parseInt(envelope.total) ?: parseInt(envelope.totalElements) ?: items.size
        return NotificationPageView(items, resolvedPage, resolvedSize, total)
    }

    suspend fun markNotificationRead(id: String) {
        // A blank ID is ignored without a request.
        if (id.isBlank()) return
        // postNoResponse sends the empty body and does not decode any response content.
        postNoResponse("/notifications/${urlEncode(id)}/read", EmptyBody(), EmptyBody.serializer())
    }

    suspend fun getNotificationPreferences(): NotificationPreferencesView? =
        getOptional("/notifications/preferences", NotificationPreferencesView.serializer())

    suspend fun updateNotificationPreferences(
        emailEnabled: Boolean? = null,
        smsEnabled: Boolean? = null,
        inAppEnabled: Boolean? = null,
    ): NotificationPreferencesView? {
        // Any failure other than an expired session or cancellation yields null.
        return try {
            // With explicitNulls off, only the flags the caller supplied are written into the
            // body; null arguments are omitted.
            put(
                path = "/notifications/preferences",
                payload = NotificationPreferencesUpdateRequest(
                    emailNotificationsEnabled = emailEnabled,
                    smsNotificationsEnabled = smsEnabled,
                    inAppNotificationsEnabled = inAppEnabled,
                ),
                payloadSerializer = NotificationPreferencesUpdateRequest.serializer(),
                responseSerializer = NotificationPreferencesView.serializer(),
            )
        } catch (error: Throwable) {
            // Rethrowing keeps session expiry and cancellation visible to the caller while every
            // other failure is swallowed.
            when (error) {
                is SessionExpiredException -> throw error
                is CancellationException -> throw error
                else -> null
            }
        }
    }

    suspend fun registerPushToken(token: String, platform: String = "ANDROID") {
        // Blank tokens are skipped; the token is sent untrimmed here, while unregisterPushToken
        // trims it.
        if (token.isBlank()) return
        postNoResponse(
            path = "/notifications/devices",
            payload = RegisterDeviceTokenRequest(token = token, platform = platform),
            payloadSerializer = RegisterDeviceTokenRequest.serializer()
        )
    }

    suspend fun unregisterPushToken(token: String) {
        if (token.isBlank()) return
        // The token travels in the query, trimmed and URL-encoded; any error status throws.
        delete("/notifications/devices?token=${urlEncode(token.trim())}")
    }

    suspend fun getStatementRequestQuote(walletId: String? = null): StatementRequestQuoteView? {
        // walletId is the only optional parameter and appears only when non-blank; a 404 yields
        // null.
        val query = buildString {
            append("/statements/request/quote")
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
        // Builds the same walletId query as the quote, but posts the request, so an error status
        // throws.
        val query = buildString {
            append("/statements/request")
            if (!walletId.isNullOrBlank()) {
                append("?walletId=")
                append(urlEncode(walletId))
            }
        }
        return post(query, request, StatementRequest.serializer(), StatementDeliveryView.serializer())
    }


    // Statement requests, customer reversals, budgets and savings goals.

    suspend fun listStatementRequests(
        walletId: String?,
        page: Int,
        size: Int
    ): List<StatementRequestHistoryView> {
        val safePage = page.coerceAtLeast(0)
        // page is floored at 0 and size kept in 1..100 before the query is assembled.
        val safeSize = size.coerceIn(1, 100)
        val path = buildString {
            append("/statements/requests?page=")
            append(safePage)
            append("&size=")
            append(safeSize)
            if (!walletId.isNullOrBlank()) {
                append("&walletId=")
                append(urlEncode(walletId))
            }
        }
        val envelope = getOptional(path, PagedEnvelope.serializer(StatementRequestHistoryView.serializer()))
        // The backend may return the page under "items", "content" or "results".
        return envelope?.items
            ?: envelope?.content
            ?: envelope?.results
            ?: emptyList()
    }

    suspend fun getStatementDownloadLink(feeReceiptNumber: String, walletId: String? = null): StatementDownloadView? {
        val normalizedReceipt = feeReceiptNumber.trim()
        // Blank receipt numbers return null without a request; the trimmed receipt is encoded as a
        // path segment.
        if (normalizedReceipt.isBlank()) {
            return null
        }
        val path = buildString {
            append("/statements/requests/")
            append(urlEncode(normalizedReceipt))
            append("/download")
            if (!walletId.isNullOrBlank()) {
                append("?walletId=")
                append(urlEncode(walletId))
            }
        }
        return getOptional(path, StatementDownloadView.serializer())
    }

    suspend fun getTransactionDetails(receiptNumber: String): TransactionDetailsView? {
        val normalized = receiptNumber.trim()
        // Blank receipts return null before any request, and a 404 from the lookup also returns
        // null.
        if (normalized.isBlank()) {
            return null
        }
        return getOptional("/transactions/${urlEncode(normalized)}", TransactionDetailsView.serializer())
    }

    suspend fun createCustomerReversalRequest(request: CustomerReversalRequestView): CustomerReversalResponseView {
        return post(
            path = "/reversals",
            payload = request,
            payloadSerializer = CustomerReversalRequestView.serializer(),
            responseSerializer = CustomerReversalResponseView.serializer()
        )
    }

    suspend fun listMyCustomerReversalRequests(page: Int = 0, size: Int = 50): List<CustomerReversalResponseView> {
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 100)
        val path = "/reversals/mine?page=$safePage&size=$safeSize"
        val envelope = getOptional(path, PagedEnvelope.serializer(CustomerReversalResponseView.serializer()))
        return envelope?.items
            ?: envelope?.content
            ?: envelope?.results
            ?: emptyList()
    }

    suspend fun getOrgTransactionDetails(receiptNumber: String): TransactionDetailsView? {
        val normalized = receiptNumber.trim()
        if (normalized.isBlank()) {
            return null
        }
        // Same lookup under the /org prefix, sending only the organization header.
        return getOptional(
            "/org/transactions/${urlEncode(normalized)}",
            TransactionDetailsView.serializer(),
            organizationHeaders(false)
        )
    }

    suspend fun downloadTransactionReceiptPdf(receiptNumber: String): ByteArray? {
        val normalized = receiptNumber.trim()
        // A blank receipt returns null here, and getBytes also returns null on a 404.
        if (normalized.isBlank()) {
            return null
        }
        val path = "/transactions/${urlEncode(normalized)}/receipt"
        return getBytes(path)
    }

    // Builds its OkHttp request directly and reads the body as bytes: a 404 gives null, and a
    // success with no body gives an empty array.
    private suspend fun getBytes(path: String): ByteArray? {
        val url = buildUrl(path)
        return withAuthorizedToken(path) { token ->
            val builder = Request.Builder()
                .url(url)
                .header("Authorization", "Bearer $token")
            applyRequestHeaders(builder)
            // Audit headers are applied first, and header() replaces earlier values, so this
            // Accept value wins over any audit header of the same name.
            builder.header("Accept", "application/pdf")
            // execute() blocks, so the call runs on Dispatchers.IO; use closes the response on
            // every branch, including the throw.
            withContext(Dispatchers.IO) {
                http.newCall(builder.build()).execute().use { response ->
                    when {
                        response.code == 404 -> null
                        response.isSuccessful -> response.body?.bytes() ?: ByteArray(0)
                        // A failure carries the error code parsed from the body, so callers can react to
                        // the specific auth failure instead of matching message text. Reading the error
                        // body can itself fail; the status-based message is the fallback.
                        else -> throw apiFailure(path, response.code, runCatching { response.body?.string() }.getOrNull().orEmpty())
                    }
                }
            }
        }
    }

    suspend fun listBudgets(walletId: String? = null, fromDate: String? = null, toDate: String? = null): List<BudgetView> {
        val path = buildString {
            append("/budgets")
            val params = mutableListOf<String>()
            if (!walletId.isNullOrBlank()) params+="walletId="+urlEncode(walletId)
            if (!fromDate.isNullOrBlank()) params+="fromDate="+urlEncode(fromDate)
            if (!toDate.isNullOrBlank()) params+="toDate="+urlEncode(toDate)
            // Each parameter is added only when non-blank, and the question mark only when at
            // least one exists, so a call with no arguments requests plain /budgets.
            if (params.isNotEmpty()) append("?").append(params.joinToString("&"))
        }
        return getOptional(path, ListSerializer(BudgetView.serializer())) ?: emptyList()
    }

    suspend fun getBudgetSummary(walletId: String? = null, fromDate: String? = null, toDate: String? = null): BudgetSummaryView? {
        // Same query building as listBudgets; a 404 returns null.
        val path = buildString {
            append("/budgets/summary")
            val params = mutableListOf<String>()
            if (!walletId.isNullOrBlank()) params+="walletId="+urlEncode(walletId)
            if (!fromDate.isNullOrBlank()) params+="fromDate="+urlEncode(fromDate)
            if (!toDate.isNullOrBlank()) params+="toDate="+urlEncode(toDate)
            if (params.isNotEmpty()) append("?").append(params.joinToString("&"))
        }
        return getOptional(path, BudgetSummaryView.serializer())
    }

    suspend fun createBudget(request: CreateBudgetRequest): BudgetView {
        return post("/budgets", request, CreateBudgetRequest.serializer(), BudgetView.serializer())
    }

    suspend fun updateBudget(budgetId: String, request: UpdateBudgetRequest): BudgetView {
        return put("/budgets/${urlEncode(budgetId)}", request, UpdateBudgetRequest.serializer(), BudgetView.serializer())
    }

    suspend fun deleteBudget(budgetId: String) {
        // Uses delete, so a missing budget surfaces as an exception.
        delete("/budgets/${urlEncode(budgetId)}")
    }

    suspend fun listSavingsGoals(): List<SavingsGoalView> {
        return getOptional("/savings-goals", ListSerializer(SavingsGoalView.serializer())) ?: emptyList()
    }

    suspend fun createSavingsGoal(request: CreateSavingsGoalRequest): SavingsGoalView {
        return post("/savings-goals", request, CreateSavingsGoalRequest.serializer(), SavingsGoalView.serializer())
    }

    suspend fun getSavingsGoal(goalId: String): SavingsGoalView {
        // Uses get, so a 404 throws, unlike listSavingsGoals, which turns it into an empty list.
        return get("/savings-goals/${urlEncode(goalId)}", SavingsGoalView.serializer())
    }

    suspend fun depositSavingsGoal(goalId: String, request: SavingsGoalDepositRequest): TransactionView {
        return post("/savings-goals/${urlEncode(goalId)}/deposit", request, SavingsGoalDepositRequest.serializer(), TransactionView.serializer())
    }

    suspend fun configureSavingsGoalAutoSave(goalId: String, request: SavingsGoalAutoSaveRequest): SavingsGoalView {
        return post("/savings-goals/${urlEncode(goalId)}/auto-save", request, SavingsGoalAutoSaveRequest.serializer(), SavingsGoalView.serializer())
    }

    suspend fun pauseSavingsGoal(goalId: String): SavingsGoalView {
        return post("/savings-goals/${urlEncode(goalId)}/pause", EmptyBody(), EmptyBody.serializer(), SavingsGoalView.serializer())
    }

    suspend fun resumeSavingsGoal(goalId: String): SavingsGoalView {
        return post("/savings-goals/${urlEncode(goalId)}/resume", EmptyBody(), EmptyBody.serializer(), SavingsGoalView.serializer())
    }

    suspend fun listSavingsGoalActivities(goalId: String, limit: Int): List<SavingsGoalActivityView> {
        // limit is kept in 1..100, so 0 requests 1 activity.
        val safeLimit = limit.coerceIn(1, 100)
        return getOptional(
            "/savings-goals/${urlEncode(goalId)}/activities?limit=$safeLimit",
            ListSerializer(SavingsGoalActivityView.serializer()),
        ).orEmpty()
    }

    suspend fun listGroupWallets(): List<GroupWalletView> =
        getOptional("/group-wallets", ListSerializer(GroupWalletView.serializer())).orEmpty()

    suspend fun getGroupWallet(walletId: String): GroupWalletView? =
        getOptional("/group-wallets/${urlEncode(walletId)}", GroupWalletView.serializer())

    suspend fun createGroupWallet(request: CreateGroupWalletRequest): GroupWalletView =
        post("/group-wallets", request, CreateGroupWalletRequest.serializer(), GroupWalletView.serializer())

    suspend fun contributeGroupWallet(request: ContributeGroupWalletRequest): GroupWalletContributionResultView =
        post(
            "/group-wallets/contribute",
            request,
            ContributeGroupWalletRequest.serializer(),
            GroupWalletContributionResultView.serializer()
        )

    suspend fun listContributionCampaigns(): List<ContributionCampaignView> =
        getOptional("/contributions/campaigns", ListSerializer(ContributionCampaignView.serializer())).orEmpty()

    suspend fun getContributionCampaign(campaignId: String): ContributionCampaignView? =
        getOptional("/contributions/campaigns/${urlEncode(campaignId)}", ContributionCampaignView.serializer())

    suspend fun contributeToCampaign(
        campaignId: String,
        request: ContributeCampaignRequest
    ): ContributionResultView =
        post(
            "/contributions/campaigns/${urlEncode(campaignId)}/contribute",
            request,
            ContributeCampaignRequest.serializer(),
            ContributionResultView.serializer()
        )

    suspend fun listMyCampaignContributions(
        campaignId: String,
        page: Int = 0,
        size: Int = 20
    ): List<ContributionView> {
        val safePage = page.coerceAtLeast(0)
        // size is kept in 1..100 and page floored at 0; a 404 gives an empty list.
        val safeSize = size.coerceIn(1, 100)
        val envelope = getOptional(
            "/contributions/campaigns/${urlEncode(campaignId)}/my-contributions?page=$safePage&size=$safeSize",
            PagedEnvelope.serializer(ContributionView.serializer())
        )
        return envelope?.items ?: envelope?.content ?: envelope?.results ?: emptyList()
    }

    // Rewards
    suspend fun getRewardsCatalog(): List<RewardCatalogItemView> =
        getOptional("/rewards/catalog", ListSerializer(RewardCatalogItemView.serializer())).orEmpty()

    // Unlike the catalog and history reads, the account read throws on a 404.
    suspend fun getRewardsAccount(): RewardAccountView =
        get("/rewards/account", RewardAccountView.serializer())

    suspend fun getRewardsHistory(limit: Int = 30): List<RewardHistoryView> {
        val safeLimit = limit.coerceIn(1, 100)
        return getOptional("/rewards/history?limit=$safeLimit", ListSerializer(RewardHistoryView.serializer())).orEmpty()
    }

    suspend fun redeemReward(request: RewardRedeemRequest): RewardRedeemResponse =
        post("/rewards/redeem", request, RewardRedeemRequest.serializer(), RewardRedeemResponse.serializer())

    // QR
    suspend fun createQrPaymentRequest(
        amount: String? = null,
        currency: String? = null,
        note: String? = null,
        expiresInMinutes: Int? = null,
        targetType: String? = null,
        tillNumber: String? = null,
        unitCode: String? = null,
        shortcode: String? = null,
        billerCode: String? = null,
        accountNumber: String? = null,
    ): QrPaymentRequestView = post(
        "/qr/request",
        QrCreateRequest(amount, currency, note, expiresInMinutes, targetType, tillNumber, unitCode, shortcode, billerCode, accountNumber),
        QrCreateRequest.serializer(),
        QrPaymentRequestView.serializer(),
    )

    // A 404 returns null.
    suspend fun getQrPayee(): QrPayeePayloadView? = getOptional("/qr/payee", QrPayeePayloadView.serializer())

    // The raw QR payload is posted unchanged; nothing in it is parsed on the client.
    suspend fun resolveQrPayload(payload: String): QrResolveView = post(
        "/qr/resolve",
        QrResolveRequest(payload),
        QrResolveRequest.serializer(),
        QrResolveView.serializer(),
    )

    // Arguments map positionally onto QrPayRequest, so their order must match its constructor;
    // null values are omitted from the body.
    suspend fun payQrPayload(payload: String, amount: String? = null, walletId: String? = null, reference: String? = null, description: String? = null, pin: String? = null, authorizationId: String? = null): QrPayResultView = post(
        "/qr/pay",
        QrPayRequest(payload, amount, walletId, reference, description, pin, authorizationId),
        QrPayRequest.serializer(),
        QrPayResultView.serializer(),
    )

    suspend fun getMyQrRequests(status: String? = null, page: Int = 0, size: Int = 20): List<QrPaymentRequestView> {
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 100)
        // status is appended only when non-blank, after the clamped page and size.
        val query = buildString {
            append("/qr/requests?page=").append(safePage)
            append("&size=").append(safeSize)
            if (!status.isNullOrBlank()) append("&status=").append(urlEncode(status))
        }
        val envelope = getOptional(query, PagedEnvelope.serializer(QrPaymentRequestView.serializer()))
        return envelope?.items ?: envelope?.content ?: envelope?.results ?: emptyList()
    }
    // Throws on any non-2xx status, including 404, and otherwise decodes the body with the shared
    // Json settings.
    private suspend fun <T> get(
        path: String,
        serializer: KSerializer<T>,
        extraHeaders: Map<String, String> = emptyMap(),
    ): T {
        val url = buildUrl(path)
        return withAuthorizedToken(path) { token ->
            val response = ApiRequest.get(
                client = this,
                url = url,
                bearerToken = token,
                extraHeaders = extraHeaders,
            )
            if (response.statusCode !in 200..299) {
                throw apiFailure(path, response.statusCode, response.body)
            }
            json.decodeFromString(serializer, response.body)
        }
    }

    private fun buildWalletTransactionsPath(walletId: String?, limit: Int): String {
        val params = buildList {
            if (!walletId.isNullOrBlank()) add("walletId=${urlEncode(walletId)}")
            // A limit of 0 or less is omitted rather than clamped, and there is no upper bound.
            // (null, 25) gives /wallets/transactions?limit=25, while a limit of 0 gives the bare
            // path.
            if (limit > 0) add("limit=$limit")
        }
        return if (params.isEmpty()) "/wallets/transactions" else "/wallets/transactions?${params.joinToString("&")}"
    }

    // Form-style encoding: a space becomes + and & becomes %26, so "a b&c" encodes to a+b%26c.
    private fun urlEncode(value: String): String = URLEncoder.encode(value, StandardCharsets.UTF_8.name())

    // Picks the user-facing text in a fixed order: agent-availability phrases, then balance
    // phrases, then a displayable server message, then a status-based fallback.
    internal fun responseErrorMessage(statusCode: Int, body: String): String {
        val apiMessage = parseApiErrorMessage(body).orEmpty()
        // The parsed message and the raw body are both searched, lowercased with an English
        // locale, so a phrase matches whether it sits in detail, in another field or in a
        // plain-text body.
        val normalized = "$apiMessage $body".lowercase(Locale.ENGLISH)
        if (normalized.contains("agent_unavailable") ||
            normalized.contains("agent not found") ||
            normalized.contains("agent is not active") ||
            normalized.contains("agent is not kyc verified")
        ) {
            return "This agent is not currently available for cash withdrawal. Search for an active agent and try again."
        }
        if (normalized.contains("dependency_insufficient_balance") ||
            normalized.contains("insufficient account balance") ||
            normalized.contains("insufficient available balance")
        ) {
            return "The selected wallet does not have enough available balance. Refresh the balance, choose another wallet, or top up and try again."
        }
        // A 409 whose detail reads "Wallet is frozen" is shown as-is, while a message naming a
        // stack-trace class falls through to the status text.
        if (!apiMessage.isNullOrBlank() && isDisplayableApiMessage(apiMessage)) return apiMessage
        // 401 and 403 share one text; 503 and every other 5xx map to the same unavailability
        // message, and unlisted codes such as 422 get the generic text.
        return when (statusCode) {
            400 -> "Check the details and try again."
            401, 403 -> "Your session needs to be refreshed. Sign in again and try once more."
            404 -> "We could not find the requested record."
            409 -> "This request conflicts with the latest account state. Refresh and try again."
            503 -> "Service is temporarily unavailable. Please try again shortly."
            else -> when {
                statusCode in 500..599 -> "Service is temporarily unavailable. Please try again shortly."
                else -> "Request failed. Please try again."
            }
        }
    }

    private fun parseApiErrorMessage(body: String): String? {
        if (body.isBlank()) return null
        // A body that is not a JSON object, or a checked key holding a nested object or array,
        // makes runCatching return null for the whole parse.
        return runCatching {
            val element = json.parseToJsonElement(body)
            val obj = element.jsonObject
            // Keys are tried in the order detail, message, error_description, error; the first
            // non-blank value other than bad_request wins.
            listOf("detail", "message", "error_description", "error")
                .asSequence()
                .mapNotNull { key -> obj[key]?.jsonPrimitive?.contentOrNull }
                .firstOrNull { it.isNotBlank() && !it.equals("bad_request", ignoreCase = true) }
        }.getOrNull()
    }

    internal fun parseOverdraftConsentRequired(statusCode: Int, body: String): OverdraftConsentRequiredException? {
        // Only a 409 whose body mentions overdraft_consent_required is decoded, so other conflicts
        // skip JSON parsing. The decoded error field must also equal that code, ignoring case, and
        // a body that fails to decode yields null.
        if (statusCode != 409 || !body.contains("overdraft_consent_required", ignoreCase = true)) return null
        return runCatching { json.decodeFromString(OverdraftConsentErrorView.serializer(), body) }
            .getOrNull()
            ?.takeIf { it.error.equals("overdraft_consent_required", ignoreCase = true) }
            ?.let(::OverdraftConsentRequiredException)
    }

    private fun isDisplayableApiMessage(message: String): Boolean {
        val trimmed = message.trim()
        // Accepts at most 220 characters after trimming. It rejects text that starts like JSON or
        // markup, or that mentions Exception, java. or kotlin., so a raw JSON object or a stack
        // trace never reaches the user.
        return trimmed.length <= 220 &&
            !trimmed.startsWith("{") &&
            !trimmed.startsWith("<") &&
            !trimmed.contains("Exception") &&
            !trimmed.contains("java.") &&
            !trimmed.contains("kotlin.")
    }

    // Follows the same flow as get, except that a 404 becomes null.
    private suspend fun <T> getOptional(
        path: String,
        serializer: KSerializer<T>,
        extraHeaders: Map<String, String> = emptyMap(),
    ): T? {
        val url = buildUrl(path)
        // Profile lookups get extra handling and debug tracing.
        val debugProfilePath = path.contains("customers/onboarding/me") ||
            path.contains("customers/me") ||
            path.contains("customer-resolution/me") ||
            path.contains("organizations/me/profile")
        return withAuthorizedToken(path) { token ->
            val response = ApiRequest.get(
                client = this,
                url = url,
                bearerToken = token,
                extraHeaders = extraHeaders,
            )
            // The 404 check comes before the success range, so a 404 never reaches apiFailure and
            // never triggers a session retry.
            if (response.statusCode == 404) {
                null
            } else if (response.statusCode !in 200..299) {
                throw apiFailure(path, response.statusCode, response.body)
            } else if (debugProfilePath && serializer.descriptor.kind != StructureKind.LIST && response.body.trim().startsWith("[")) {
                val list = json.decodeFromString(ListSerializer(serializer), response.body)
                if (BuildConfig.DEBUG_BUILD && list.isEmpty()) {
                    trace("CoreApiClient", "Treating empty response array for $path as no account.")
                }
                list.firstOrNull()
            } else {
                json.decodeFromString(serializer, response.body)
            }
        }
    }

    // Paths are tried one request at a time in order. The first non-null result returns at once, a
    // non-404 error stops the loop, and null comes back when no path produced a value.
    private suspend fun <T> getFirstAvailable(paths: List<String>, serializer: KSerializer<T>): T? {
        paths.forEach { path ->
            val value = getOptional(path, serializer)
            if (value != null) return value
        }
        return null
    }

    private suspend fun <P, T> post(
        path: String,
        payload: P,
        payloadSerializer: KSerializer<P>,
        responseSerializer: KSerializer<T>,
        extraHeaders: Map<String, String> = emptyMap(),
    ): T {
        val url = buildUrl(path)
        // The payload is encoded once, before the token is fetched, so an encoding error fails
        // without any network call, and a retry after a token refresh reuses the same JSON.
        val requestJson = json.encodeToString(payloadSerializer, payload)
        return withAuthorizedToken(path) { token ->
            postRequest(url, requestJson, token, extraHeaders, path, responseSerializer)
        }
    }

    // Every failed call is checked for an expired session first, so withAuthorizedToken can refresh
    // and retry, then for the overdraft-consent body, before it becomes an ApiException.
    internal fun apiFailure(path: String, statusCode: Int, body: String): Exception {
        // throwIfSessionExpired throws rather than returns, so a session failure never becomes an
        // ApiException; the other outcomes are returned for the caller to throw.
        throwIfSessionExpired(path, statusCode, body)
        parseOverdraftConsentRequired(statusCode, body)?.let { return it }
        return ApiException(statusCode, responseErrorMessage(statusCode, body), parseApiErrorCode(body))
    }

    // Paths under /loans get a loan-specific text; every other path gets the generic one.
    internal fun emptySuccessResponseMessage(path: String): String =
        if (path.startsWith("/loans")) {
            "Loan service did not return a confirmation. Refresh your loan activity before trying again."
        } else {
            "Service did not return a response. Please refresh and try again."
        }

    private suspend fun <T> postEmpty(
        path: String,
        responseSerializer: KSerializer<T>,
        extraHeaders: Map<String, String> = emptyMap(),
    ): T {
        // No request JSON is encoded here; the token is fetched and the request handed to
        // postEmptyRequest.
        val url = buildUrl(path)
        return withAuthorizedToken(path) { token ->
            postEmptyRequest(url, token, extraHeaders, path, responseSerializer)
        }
    }

    private suspend fun <T> postMultipart(
        path: String,
        fileFieldName: String,
        fileName: String,
        contentType: String?,
        bytes: ByteArray,
        formFields: Map<String, String> = emptyMap(),
        responseSerializer: KSerializer<T>,
    ): T {
        val url = buildUrl(path)
        // A null or unparseable content type falls back to application/octet-stream, so a value
        // like "not a type" still uploads as octet-stream.
        val mediaType = (contentType ?: "application/octet-stream").toMediaTypeOrNull() ?: "application/octet-stream".toMediaType()
        // Form fields are written before the file part, in the map's iteration order.
        val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            formFields.forEach { (name, value) ->
                addFormDataPart(name, value)
            }
            addFormDataPart(
                name = fileFieldName,
                filename = fileName,
                body = bytes.toRequestBody(mediaType),
            )
        }.build()
        // The multipart body is built once and passed to both the first attempt and any retry.
        return withAuthorizedToken(path) { token ->
            postMultipartRequest(url, multipartBody, token, path, responseSerializer)
        }
    }

    // Returns the body text unparsed; an error status, including 404, throws.
    private suspend fun getPlainText(path: String): String {
        val url = buildUrl(path)
        return withAuthorizedToken(path) { token ->
            val response = ApiRequest.get(
                client = this,
                url = url,
                bearerToken = token,
            )
            if (response.statusCode !in 200..299) {
                throw apiFailure(path, response.statusCode, response.body)
            }
            response.body
        }
    }

    private suspend fun <P, T> put(
        path: String,
        payload: P,
        payloadSerializer: KSerializer<P>,
        responseSerializer: KSerializer<T>,
        extraHeaders: Map<String, String> = emptyMap(),
    ): T {
        val url = buildUrl(path)
        // Mirrors post: the payload is encoded once before the token is fetched, and the same JSON
        // is reused on a retry.
        val requestJson = json.encodeToString(payloadSerializer, payload)
        return withAuthorizedToken(path) { token ->
            putTokenBlock(url, requestJson, token, extraHeaders, path, responseSerializer)
        }
    }

    private suspend fun <P> postNoResponse(
        path: String,
        payload: P,
        payloadSerializer: KSerializer<P>,
        extraHeaders: Map<String, String> = emptyMap(),
    ) {
        val url = buildUrl(path)
        // Encodes once, like post; the block's result is discarded, so the caller receives nothing
        // back.
        val requestJson = json.encodeToString(payloadSerializer, payload)
        withAuthorizedToken(path) { token ->
            postNoResponseTokenBlock(url, requestJson, token, extraHeaders, path)
        }
    }

    private suspend fun delete(path: String) {
        val url = buildUrl(path)
        withAuthorizedToken(path) { token ->
            val response = ApiRequest.delete(client = this, url = url, bearerToken = token)
            // Any non-2xx status, including 404, throws; a successful body is ignored.
            if (response.statusCode !in 200..299) {
                throw apiFailure(path, response.statusCode, response.body)
            }
        }
    }

    // A SessionExpiredException from tokenProvider is reported through onSessionExpired and then
    // rethrown; any other failure passes through untouched.
    internal suspend fun loadBearerToken(): String =
        try {
            tokenProvider()
        } catch (exception: SessionExpiredException) {
            notifySessionExpired(exception)
            throw exception
        }


    // Runs block at most twice: once with the initial token and, after a SessionExpiredException,
    // once more with a force-refreshed token. Any other Throwable, cancellation included, is
    // rethrown untouched.
    private suspend inline fun <T> withAuthorizedToken(
        path: String,
        crossinline block: suspend (String) -> T
    ): T {
        // Token loading runs on Dispatchers.IO; a failure there happens before the try, so it is
        // not retried here.
        val initialToken = withContext(Dispatchers.IO) { initialTokenBlock() }
        return try {
            block(initialToken)
        } catch (error: Throwable) {
            // Only SessionExpiredException leads to a retry; every other error is rethrown
            // immediately.
            val session = error as? SessionExpiredException ?: throw error
            val refresher = forceRefreshTokenProvider
            // Without a refresher there is no second token to try, so expiry is reported and the
            // error rethrown.
            if (refresher == null) {
                notifySessionExpired(session)
                throw error
            }

            Log.w(logTag, "Retrying $path after session failure: ${session.message}")
            // A refresh failure is rethrown as is and is reported only when it is itself a session
            // expiry.
            val refreshedToken = runCatching {
                withContext(Dispatchers.IO) { refreshedTokenBlock(refresher) }
            }.getOrElse { refreshError ->
                if (refreshError is SessionExpiredException) {
                    notifySessionExpired(refreshError)
                }
                throw refreshError
            }

            // The retry is the last attempt: a second session failure is reported and thrown,
            // never retried again.
            try {
                block(refreshedToken)
            } catch (retryError: Throwable) {
                if (retryError is SessionExpiredException) {
                    notifySessionExpired(retryError)
                }
                throw retryError
            }
        }
    }

    internal fun throwIfSessionExpired(
        path: String,
        statusCode: Int? = null,
        responseBody: String? = null,
        message: String? = null
    ) {
        // The explicit message comes first and the body second, joined by a space.
        val combinedMessage = listOfNotNull(message, responseBody)
            .joinToString(" ")
            .trim()

        // A 401 always counts. Any other status, or none, counts only when the combined text
        // contains a known session phrase, so a 400 with invalid_grant and a 500 saying jwt
        // expired both qualify.
        val looksExpired = when {
            statusCode == 401 -> true
            statusCode == 400 || statusCode == 403 -> looksLikeSessionFailure(combinedMessage)
            else -> looksLikeSessionFailure(combinedMessage)
        }

        if (!looksExpired) {
            return
        }

        val resolvedMessage = buildString {
            // The message names the status when there is one, such as HTTP 401 while calling
            // /wallets/me. Otherwise it uses the first 180 characters of the combined text, or
            // Session expired when that is blank.
            append(statusCode?.let { "HTTP $it" } ?: combinedMessage.takeIf { it.isNotBlank() }?.take(180) ?: "Session expired")
            append(" while calling ")
            append(path)
        }
        throw SessionExpiredException(resolvedMessage)
    }

    // A callback that throws is logged and swallowed, so the original SessionExpiredException
    // still reaches the caller.
    private fun notifySessionExpired(error: SessionExpiredException) {
        runCatching { onSessionExpired(error) }
            .onFailure { notifyError ->
                Log.w(logTag, "Failed to notify session expiry: ${notifyError.message}", notifyError)
            }
    }

    private fun looksLikeSessionFailure(message: String?): Boolean {
        // Matching is a case-insensitive substring search, so "JWT Expired at noon" matches jwt
        // expired; blank or null text never matches.
        val value = message?.trim()?.lowercase().orEmpty()
        if (value.isBlank()) return false
        return listOf(
            "invalid_grant",
            "missing access token",
            "authorization configuration",
            "invalid token",
            "token expired",
            "jwt expired",
            "full authentication is required",
            "authentication required",
            "session expired"
        ).any(value::contains)
    }

    private fun buildUrl(path: String): String {
        // All trailing slashes on the base are removed and a missing leading slash on the path is
        // added, so a base ending in / plus wallets/me still yields exactly one slash between
        // them.
        val cleanBase = baseUrl.trimEnd('/')
        val cleanPath = if (path.startsWith("/")) path else "/$path"
        return "$cleanBase$cleanPath"
    }

    // The unit default is read from organizationUnitIdProvider at each call; passing
    // organizationUnitId explicitly replaces it, even with null.
    private fun organizationHeaders(
        includeOrganizationUnit: Boolean = true,
        organizationUnitId: Int? = organizationUnitIdProvider()
    ): Map<String, String> {
        val headers = linkedMapOf<String, String>()
        // Null, zero or negative IDs add no header, so an organization ID of 0 sends nothing.
        organizationIdProvider()?.takeIf { it > 0 }?.let { headers["X-Organization-Id"] = it.toString() }
        // With includeOrganizationUnit false, the unit header is dropped even when an ID is
        // available.
        if (includeOrganizationUnit) {
            organizationUnitId?.takeIf { it > 0 }?.let { headers["X-Organization-Unit-Id"] = it.toString() }
        }
        return headers
    }

    internal fun applyRequestHeaders(builder: Request.Builder, extraHeaders: Map<String, String> = emptyMap()) {
        // Audit headers go first and extra headers second. header() replaces earlier values, so an
        // extra header overrides an audit header of the same name; blank values are skipped in
        // both maps.
        auditHeadersProvider().forEach { (name, value) ->
            if (value.isNotBlank()) builder.header(name, value)
        }
        extraHeaders.forEach { (name, value) ->
            if (value.isNotBlank()) builder.header(name, value)
        }
    }

    private fun parseInt(string: String?): Int? {
        // Null, blank or non-numeric text yields null, so " 7 " parses to 7 while "7.0" gives
        // null.
        val value = string?.trim().orEmpty()
        if (value.isBlank()) return null
        return value.toIntOrNull()
    }
}

/** Debug-build log line for the client's own tracing. */
private fun trace(tag: String, message: String) {
    // Writes at debug priority; getOptional calls it only when BuildConfig.DEBUG_BUILD is set.
    Log.d(tag, message)
}
