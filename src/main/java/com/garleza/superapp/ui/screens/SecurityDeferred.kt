/*
 * Loads the profile security status from the repository; a thrown exception becomes a failed
 * Result, so callers check for success.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.ProfileSecurityStatusView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.securityDeferred(
    repository: CustomerDashboardRepository
): Result<ProfileSecurityStatusView> = runCatching { repository.getProfileSecurityStatus() }
