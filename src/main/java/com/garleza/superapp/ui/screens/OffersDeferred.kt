/*
 * Loads the loan offers from the repository; any exception the call throws comes back as a failed
 * Result.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.LoanOfferResponseView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.offersDeferred(
    repository: CustomerDashboardRepository
): Result<LoanOfferResponseView> = runCatching { repository.getLoanOffers() }
