/*
 * Fetches transactions through the repository's api client, passing a fixed 25 to
 * getMyTransactions.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.TransactionView

internal suspend fun loadTransactions(repository: CustomerDashboardRepository): List<TransactionView> = (repository.api).getMyTransactions(25)
