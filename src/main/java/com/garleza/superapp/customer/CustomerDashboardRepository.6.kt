package com.garleza.superapp.customer

import com.garleza.superapp.api.BalanceView
import com.garleza.superapp.api.BeneficiaryView
import com.garleza.superapp.api.ContributeCampaignRequest
import com.garleza.superapp.api.ContributeGroupWalletRequest
import com.garleza.superapp.api.ContributionCampaignView
import com.garleza.superapp.api.ContributionResultView
import com.garleza.superapp.api.ContributionView
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.FavoriteBillerView
import com.garleza.superapp.api.GroupWalletContributionResultView
import com.garleza.superapp.api.RecurringPaymentView
import com.garleza.superapp.api.ReminderView
import com.garleza.superapp.api.RewardAccountView
import com.garleza.superapp.api.RewardCatalogItemView
import com.garleza.superapp.api.RewardHistoryView
import com.garleza.superapp.api.RewardRedeemRequest
import com.garleza.superapp.api.RewardRedeemResponse
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.api.WalletPortfolioSummaryView
import com.garleza.superapp.api.WalletSummaryView
import com.garleza.superapp.api.WalletView
import java.util.Locale

class CustomerDashboardRepository(private val api: CoreApiClient) {
    suspend fun contributeGroupWallet(
        walletId: String,
        amount: String,
        note: String? = null,
        sourceWalletId: String? = null,
        reference: String? = null,
        pin: String? = null,
    ): GroupWalletContributionResultView {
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
        return api.getContributionCampaign(campaignId)
    }

    suspend fun contributeToCampaign(
        campaignId: String,
        amount: String,
        note: String? = null,
        sourceWalletId: String? = null,
        reference: String? = null,
        pin: String? = null,
    ): ContributionResultView {
        // The campaign id is passed beside the request, while the group wallet call carries the
        // wallet id inside its request.
        return api.contributeToCampaign(
            campaignId,
            ContributeCampaignRequest(amount, note, sourceWalletId, reference, pin),
        )
    }

    /**
     * Page numbering starts at 0, with 20 contributions per page by default.
     */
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

    /**
     * History is limited to 30 entries unless a limit is given.
     */
    suspend fun getRewardsHistory(limit: Int = 30): List<RewardHistoryView> {
        return api.getRewardsHistory(limit)
    }

    suspend fun redeemReward(
        productId: String,
        points: Int? = null,
        reference: String? = null,
    ): RewardRedeemResponse {
        return api.redeemReward(
            RewardRedeemRequest(
                productId,
                points,
                reference,
            ),
        )
    }

    internal fun normalizeBalances(balance: BalanceView, wallet: WalletView): List<DashboardBalanceItem> {
        // Available falls back to current, then to the wallet balance. Current falls back to
        // available first. Reserved has no fallback.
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
        // Net is money in minus money out. For example, 150.00 in and 40.50 out gives 109.50, and
        // more out than in gives a negative net.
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
        // The chip id is the trimmed account number, then the trimmed id, then a positional
        // "wallet-N" (1-based), so every chip gets an id.
        return source.mapIndexed { index, item ->
            val walletId = firstNonBlank(
                item.accountNumber?.trim()?.takeIf { it.isNotEmpty() },
                item.id?.trim(),
                "wallet-${index + 1}",
            )!!
            // A chip counts as the primary wallet when its id or account number equals the primary
            // wallet's, even if its own primary flags are absent or false.
            val matchesPrimary = (item.id != null && item.id == primaryWallet.id) ||
                (item.accountNumber != null && item.accountNumber == primaryWallet.accountNumber)
            val isPrimary = parseBoolean(firstNonBlank(item.primary, item.isPrimary)) || matchesPrimary
            DashboardWalletChip(
                walletId,
                firstNonBlank(item.name, item.description, "Wallet")!!,
                maskAccountNumber(firstNonBlank(item.accountNumber, primaryWallet.accountNumber)),
                firstNonBlank(item.balance, if (matchesPrimary) primaryBalance.availableBalance else null),
                firstNonBlank(item.currency, primaryBalance.currency, primaryWallet.currency),
                item.accountType,
                isPrimary,
            )
        }.sortedWith(
            compareByDescending<DashboardWalletChip> { it.isPrimary }
                .thenBy { chip ->
                    source.indexOfFirst { firstNonBlank(it.accountNumber?.trim(), it.id?.trim()) == chip.id }
                }
                .thenBy { it.label },
        ).take(10)
    }

    internal fun normalizeFavorites(
        beneficiaries: List<BeneficiaryView>,
        billers: List<FavoriteBillerView>,
        transactions: List<TransactionView>,
    ): List<DashboardFavorite> {
        // Insertion order is kept and putIfAbsent keeps the first entry per key. Beneficiaries
        // therefore beat billers, and saved favorites keep their input order. Keys combine the
        // type with the lowercased label, so a recipient and a biller with the same label both
        // stay.
        val deduped = LinkedHashMap<String, DashboardFavorite>()
        for (item in beneficiaries) {
            val label = firstNonBlank(item.name, item.alias, maskMobile(item.mobileNumber)) ?: continue
            val detail = maskMobile(item.mobileNumber)
            val id = firstNonBlank(item.id, item.mobileNumber, "recipient:${label.lowercase(Locale.ROOT)}")!!
            val key = "RECIPIENT:${label.lowercase(Locale.ROOT)}"
            deduped.putIfAbsent(
                key,
                DashboardFavorite(id, DashboardFavoriteType.RECIPIENT, label, if (detail == label) null else detail),
            )
        }
        for (item in billers) {
            val label = firstNonBlank(item.billerName, item.billerCode) ?: continue
            val detail = maskAccountNumber(item.accountNumber)
            val id = firstNonBlank(item.id, item.billerCode, "biller:${label.lowercase(Locale.ROOT)}")!!
            val key = "BILLER:${label.lowercase(Locale.ROOT)}"
            deduped.putIfAbsent(key, DashboardFavorite(id, DashboardFavoriteType.BILLER, label, detail))
        }
        // With no saved favorites, suggest counterparties from recent transfers and payments.
        if (deduped.isEmpty()) {
            for (tx in transactions) {
                // A missing type becomes empty, matches no branch, and the transaction is skipped.
                val type = tx.type?.uppercase(Locale.ROOT) ?: ""
                val label = firstNonBlank(tx.reference, tx.description) ?: continue
                // Transfer and send are checked first, so a type containing both "TRANSFER" and
                // "PAY" becomes a recipient.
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
        // At most 8 favorites are returned.
        return deduped.values.take(8).toList()
    }

    internal fun normalizeUpcomingObligations(
        recurringPayments: List<RecurringPaymentView>,
        reminders: List<ReminderView>,
    ): List<DashboardUpcomingObligation> {
        // Recurring payments take precedence; reminders are used only when there are none.
        if (recurringPayments.isNotEmpty()) {
            return recurringPayments.mapIndexed { index, item ->
                val id = firstNonBlank(item.id, "recurring-${index + 1}")!!
                val dayOfPeriod = parseInt(item.dayOfPeriod)
                val detail = buildList {
                    item.frequency?.takeIf { it.isNotBlank() }?.let { add(it) }
                    // Zero or negative days are left out of the detail.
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
            }.sortedBy { it.dueAt }.take(8)
        }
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
        }.sortedBy { it.dueAt }.take(8)
    }
}
