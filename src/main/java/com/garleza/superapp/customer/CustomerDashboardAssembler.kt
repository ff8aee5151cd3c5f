/*
 * Combines fetched transactions, balance and wallet with optional bootstrap data into one
 * CustomerDashboard. Each part passes through a repository normalizer, and the normalized
 * transactions feed both the KPI summary and the result.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.BalanceView
import com.garleza.superapp.api.CustomerDashboardBootstrapView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.api.WalletView

internal fun assemble(
    repository: CustomerDashboardRepository,
    transactions: List<TransactionView>,
    balance: BalanceView,
    wallet: WalletView,
    bootstrap: CustomerDashboardBootstrapView?,
): CustomerDashboard {
        // This shadows the raw parameter, so every later step sees only the normalized list.
        val transactions = repository.normalizeCustomerTransactions(transactions)
        val balances = repository.normalizeBalances(balance, wallet)
        // A null bootstrap passes a null portfolio summary here.
        val kpis = repository.normalizeKpiSummary(
            balance,
            wallet,
            transactions,
            bootstrap?.portfolioSummary,
        )
        // A null bootstrap or wallet list gives an empty list, and the chips are still built from
        // the primary wallet and balance.
        val wallets = bootstrap?.wallets.orEmpty()
        return CustomerDashboard(
            wallet = wallet,
            balance = balance,
            transactions = transactions,
            balances = balances,
            kpiSummary = kpis,
            walletChips = repository.normalizeWalletChips(wallets, wallet, balance),
        )
    }
