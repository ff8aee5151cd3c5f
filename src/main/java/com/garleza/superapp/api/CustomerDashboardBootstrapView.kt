/*
 * Bundles a wallet, its balance, transactions, wallet summaries and an optional portfolio summary
 * into one serializable payload.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Only wallet and balance must be present when decoding; absent fields take their defaults.
 */
@Serializable
data class CustomerDashboardBootstrapView(
    val wallet: WalletView,
    val balance: BalanceView,
    val transactions: List<TransactionView> = emptyList(),
    val wallets: List<WalletSummaryView> = emptyList(),
    val portfolioSummary: WalletPortfolioSummaryView? = null
)
