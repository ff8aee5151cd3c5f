package com.garleza.superapp.api

import kotlinx.serialization.builtins.ListSerializer

class CoreApiClient {

    suspend fun listSavingsGoalActivities(goalId: String, limit: Int): List<SavingsGoalActivityView> {
        // Keeps the limit within 1..100, so 0 becomes 1 and 500 becomes 100.
        val safeLimit = limit.coerceIn(1, 100)
        // A null result from getOptional becomes an empty list, so callers see no difference
        // between that and an empty list.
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
        // Negative pages become 0, and size is kept within 1..100, so size=0 asks for 1 item and
        // size=250 for 100.
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 100)
        val envelope = getOptional(
            "/contributions/campaigns/${urlEncode(campaignId)}/my-contributions?page=$safePage&size=$safeSize",
            PagedEnvelope.serializer(ContributionView.serializer())
        )
        // The paged envelope may carry the list under items, content or results, and the first
        // non-null one wins. An empty items list is returned even if content has entries. A null
        // envelope, or all three null, gives an empty list.
        return envelope?.items ?: envelope?.content ?: envelope?.results ?: emptyList()
    }

    // Rewards
    suspend fun getRewardsCatalog(): List<RewardCatalogItemView> =
        getOptional("/rewards/catalog", ListSerializer(RewardCatalogItemView.serializer())).orEmpty()

    /**
     * Unlike the other rewards reads, this uses get and its result is non-null.
     */
    suspend fun getRewardsAccount(): RewardAccountView =
        get("/rewards/account", RewardAccountView.serializer())

    suspend fun getRewardsHistory(limit: Int = 30): List<RewardHistoryView> {
        // The default of 30 is already inside the 1..100 range.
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

    suspend fun getQrPayee(): QrPayeePayloadView? = getOptional("/qr/payee", QrPayeePayloadView.serializer())

    suspend fun resolveQrPayload(payload: String): QrResolveView = post(
        "/qr/resolve",
        QrResolveRequest(payload),
        QrResolveRequest.serializer(),
        QrResolveView.serializer(),
    )

    suspend fun payQrPayload(payload: String, amount: String? = null, walletId: String? = null, reference: String? = null, description: String? = null, pin: String? = null, authorizationId: String? = null): QrPayResultView = post(
        "/qr/pay",
        QrPayRequest(payload, amount, walletId, reference, description, pin, authorizationId),
        QrPayRequest.serializer(),
        QrPayResultView.serializer(),
    )

    suspend fun getMyQrRequests(status: String? = null, page: Int = 0, size: Int = 20): List<QrPaymentRequestView> {
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 100)
        val query = buildString {
            append("/qr/requests?page=").append(safePage)
            append("&size=").append(safeSize)
            // A null, empty or blank status adds no status filter. A given status is URL-encoded.
            if (!status.isNullOrBlank()) append("&status=").append(urlEncode(status))
        }
        val envelope = getOptional(query, PagedEnvelope.serializer(QrPaymentRequestView.serializer()))
        // Same order as the campaign contributions: items, then content, then results, else an
        // empty list.
        return envelope?.items ?: envelope?.content ?: envelope?.results ?: emptyList()
    }
}
