/*
 * Loads the customer's overdraft from the repository, capturing any thrown exception as a failed
 * Result.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.OverdraftView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.overdraftDeferred(
    repository: CustomerDashboardRepository
): Result<OverdraftView> = runCatching { repository.getMyOverdraft() }
