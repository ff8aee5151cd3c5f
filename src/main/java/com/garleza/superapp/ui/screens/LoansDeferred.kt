/*
 * Fetches the customer's loans from the repository, returning any thrown exception as a failed
 * Result instead of throwing it.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.CustomerLoanView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loansDeferred(
    repository: CustomerDashboardRepository
): Result<List<CustomerLoanView>> = runCatching { repository.listMyLoans() }
