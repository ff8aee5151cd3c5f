/*
 * Loads the personal dashboard's wallet, balance and transactions from one bootstrap call limited
 * to 25. If that call fails, it makes three parallel calls instead. Organization mode skips this
 * path and loads the organization dashboard. Assembly then runs on the Default dispatcher.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.auth.SessionExpiredException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun CustomerDashboardRepository.loadCoreSuspendImpl(locale: String): CustomerDashboard = coroutineScope {
    if (organizationMode) {
        return@coroutineScope loadOrganizationDashboard()
    }

    // Any bootstrap failure except an expired session falls back to the separate calls below.
    val rawBootstrap = try {
        api.getDashboardBootstrap(25)
    } catch (error: Throwable) {
        // Rethrown so an expired session reaches the caller instead of quietly starting the
        // fallback calls.
        if (error is SessionExpiredException) throw error
        null
    }
    val (rawWallet, rawBalance, rawTransactions) = if (rawBootstrap != null) {
        Triple(rawBootstrap.wallet, rawBootstrap.balance, rawBootstrap.transactions)
    } else {
        // All three calls start before any await, so they run concurrently in this coroutineScope,
        // and a failure in one cancels the others.
        val deferredWallet = async { loadWallet(this@loadCoreSuspendImpl) }
        val deferredBalance = async { loadBalance(this@loadCoreSuspendImpl) }
        val deferredTransactions = async { loadTransactions(this@loadCoreSuspendImpl) }
        Triple(deferredWallet.await(), deferredBalance.await(), deferredTransactions.await())
    }
    withContext(Dispatchers.Default) {
        assemble(
            this@loadCoreSuspendImpl,
            transactions = rawTransactions,
            balance = rawBalance,
            wallet = rawWallet,
            bootstrap = rawBootstrap
        )
    }
}
