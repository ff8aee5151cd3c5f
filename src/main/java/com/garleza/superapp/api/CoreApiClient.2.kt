package com.garleza.superapp.api

import com.garleza.superapp.auth.SessionExpiredException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import okhttp3.OkHttpClient

/**
 * Tokens, organization ids and audit headers come from providers rather than fixed values. A
 * forced token refresh and the session-expired callback are optional.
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
    private val logTag = "CoreApiClient"
    // callTimeout bounds the whole call, so 15s connect plus 45s read still ends at 60s overall.
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .writeTimeout(45, TimeUnit.SECONDS)
        .callTimeout(60, TimeUnit.SECONDS)
        .build()
    // Unknown response fields are skipped instead of failing decoding, and null properties are
    // left out of encoded request bodies, so missing nullable fields decode as null.
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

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
        // The limit is clamped to 1..50, so 0 becomes 1 and 100 becomes 50.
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
            extraHeaders = organizationHeaders(forOrganization = false)
        )
    }

    suspend fun getMyOrganizationProfile(): OrganizationProfileView? {
        return getOptional(
            path = "/organizations/me/profile",
            serializer = OrganizationProfileView.serializer(),
            extraHeaders = organizationHeaders(forOrganization = false)
        )
    }

    suspend fun listNpsParticipants(): List<NpsParticipantView> {
        val payload = get(
            path = "/nps/participants?destinationType=ALL",
            serializer = JsonElement.serializer()
        )
        // The payload is read as a raw JsonElement and handed to decodeNpsParticipants instead of
        // being decoded into a fixed type here.
        return decodeNpsParticipants(payload, json)
    }

    suspend fun listAssignedOrganizationUnits(): List<OrganizationUnitView> {
        // A null result becomes an empty list, so callers never see null.
        return getOptional(
            path = "/organization-units/assigned",
            serializer = ListSerializer(OrganizationUnitView.serializer()),
            extraHeaders = organizationHeaders(forOrganization = false)
        ).orEmpty()
    }

    suspend fun listFloatTransferDestinations(sourceUnitId: Long): List<OrgUnitTransferDestinationView> {
        return getOptional(
            path = "/org/wallets/transfers/destinations?sourceUnitId=$sourceUnitId",
            serializer = ListSerializer(OrgUnitTransferDestinationView.serializer()),
            extraHeaders = organizationHeaders(forOrganization = false)
        ).orEmpty()
    }

    suspend fun resolveFloatTransferDestination(
        sourceUnitId: Long,
        identifier: String
    ): OrgUnitTransferDestinationView? {
        // The identifier is trimmed, and a blank one returns null without a request. It is
        // URL-encoded so spaces or "&" cannot split the query.
        val normalizedIdentifier = identifier.trim()
        if (normalizedIdentifier.isBlank()) {
            return null
        }
        return getOptional(
            path = "/org/wallets/transfers/destinations/resolve?sourceUnitId=$sourceUnitId&identifier=${urlEncode(normalizedIdentifier)}",
            serializer = OrgUnitTransferDestinationView.serializer(),
            extraHeaders = organizationHeaders(forOrganization = false)
        )
    }

    suspend fun getFloatFundingDestination(unitId: Long): OrgUnitTransferDestinationView? {
        return getOptional(
            path = "/org/wallets/transfers/funding-destination?unitId=$unitId",
            serializer = OrgUnitTransferDestinationView.serializer(),
            extraHeaders = organizationHeaders(forOrganization = false)
        )
    }

    suspend fun listOrganizationUnitsAdmin(
        organizationId: Int,
        page: Int = 0,
        size: Int = 200
    ): List<OrganizationUnitView> {
        // A negative page becomes 0, and the size is clamped to 1..500, so 1000 becomes 500.
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 500)
        val envelope = getOptional(
            path = "/admin/organization-units?organizationId=$organizationId&page=$safePage&size=$safeSize",
            serializer = PagedEnvelope.serializer(OrganizationUnitView.serializer()),
            extraHeaders = organizationHeaders(forOrganization = false)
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
        // Only supplied filters are sent. For example, fromDate plus limit 500 gives
        // "?fromDate=…&limit=100", and no filters give no "?" at all.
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
        val query = if (queryParts.isEmpty()) "" else "?${queryParts.joinToString("&")}"
        return get(
            path = "/org/wallets/summary$query",
            serializer = OrgWalletSummaryView.serializer(),
            extraHeaders = organizationHeaders()
        )
    }

    suspend fun searchOrgTransactions(
        request: OrganizationTransactionSearchRequest
    ): PagedEnvelope<OrganizationTransactionDetailsView> {
        return post(
            path = "/org/transactions/search",
            payload = request,
            payloadSerializer = OrganizationTransactionSearchRequest.serializer(),
            responseSerializer = PagedEnvelope.serializer(OrganizationTransactionDetailsView.serializer()),
            extraHeaders = organizationHeaders(forOrganization = false)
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
            extraHeaders = organizationHeaders(forOrganization = false)
        )
    }

    // organizationUnitId is passed through to organizationHeaders, including when it is null.
    suspend fun searchOrgUnitTransactions(
        request: OrganizationTransactionSearchRequest,
        organizationUnitId: Int? = null
    ): PagedEnvelope<OrganizationTransactionDetailsView> {
        return post(
            path = "/org/transactions/search-units",
            payload = request,
            payloadSerializer = OrganizationTransactionSearchRequest.serializer(),
            responseSerializer = PagedEnvelope.serializer(OrganizationTransactionDetailsView.serializer()),
            extraHeaders = organizationHeaders(organizationUnitId = organizationUnitId)
        )
    }

}
