package com.garleza.superapp.api

import kotlinx.serialization.builtins.ListSerializer

class CoreApiClient {

    /**
     * The result is nullable, so callers must handle the case where no summary comes back.
     */
    suspend fun getWalletPortfolioSummary(): WalletPortfolioSummaryView? {
        return getFirstAvailable(
            paths = listOf(
                "/wallets/portfolio-summary",
                "/wallets/me/summary"
            ),
            serializer = WalletPortfolioSummaryView.serializer()
        )
    }

    /**
     * A null response becomes an empty list, so callers cannot tell an absent result from an empty
     * one.
     */
    suspend fun getBeneficiaries(): List<BeneficiaryView> {
        return getOptional(
            path = "/beneficiaries",
            serializer = ListSerializer(BeneficiaryView.serializer())
        ).orEmpty()
    }

    /**
     * Two candidate paths are passed in this order; a null result still becomes an empty list.
     */
    suspend fun getFavoriteBillers(): List<FavoriteBillerView> {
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
        // Blank type or search is left out rather than sent empty. Page and size are always sent,
        // page clamped to at least 0 and size to 1..500, so size 0 becomes 1 and 1000 becomes 500.
        val query = buildList {
            if (!type.isNullOrBlank()) add("type=${urlEncode(type)}")
            if (active != null) add("active=$active")
            if (!search.isNullOrBlank()) add("search=${urlEncode(search)}")
            add("page=${page.coerceAtLeast(0)}")
            add("size=${size.coerceIn(1, 500)}")
        }.joinToString("&")
        val envelope = getOptional(
            path = "/organizations?$query",
            serializer = PagedEnvelope.serializer(OrganizationSummaryView.serializer())
        )
        // The list may arrive under items, content or results. The first non-null field wins, so
        // an empty items list is returned even when another field holds entries. A null envelope
        // gives an empty list.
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
        // Same query shape as the organization list, but size is capped at 50, so 100 becomes 50.
        val query = buildList {
            if (!search.isNullOrBlank()) add("search=${urlEncode(search)}")
            add("page=${page.coerceAtLeast(0)}")
            add("size=${size.coerceIn(1, 50)}")
        }.joinToString("&")
        val envelope = getOptional(
            path = "/agents/directory?$query",
            serializer = PagedEnvelope.serializer(AgentDirectoryEntryView.serializer())
        )
        // Same fallback over items, content and results as the organization list.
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
            extraHeaders = organizationHeaders(unitId = organizationUnitId)
        )

    suspend fun listOrgPayoutBatches(
        status: String? = null,
        page: Int = 0,
        size: Int = 50
    ): PagedEnvelope<OrganizationPayoutBatchView> {
        // A page below 0 becomes 0 and size is held to 1..200, so 500 becomes 200.
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 200)
        // Page and size come first, so the optional status can always start with "&". A blank
        // status is dropped.
        val path = buildString {
            append("/org/payouts/batches")
            append("?page=$safePage")
            append("&size=$safeSize")
            if (!status.isNullOrBlank()) append("&status=${urlEncode(status)}")
        }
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
        val safeSize = size.coerceIn(1, 200)
        // Same clamping as the payout batch list: page at least 0, size within 1..200.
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
        val envelope = getOptional(
            path = "/organizations/me/users?page=$safePage&size=$safeSize",
            serializer = PagedEnvelope.serializer(OrganizationUserView.serializer()),
            extraHeaders = organizationHeaders(false)
        )
        // Same fallback over items, content and results; a null envelope gives an empty list.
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

    /**
     * Same as getWalletTransactions with no wallet id; limit passes through unchanged.
     */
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

}
