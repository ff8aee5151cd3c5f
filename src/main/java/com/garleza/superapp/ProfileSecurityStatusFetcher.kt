/*
 * Calls the core API for the profile security status and returns the result unchanged.
 */
package com.garleza.superapp

import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.ProfileSecurityStatusView

internal class ProfileSecurityStatusFetcher(
    private val coreApi: CoreApiClient,
) {
    suspend operator fun invoke(): ProfileSecurityStatusView = coreApi.getProfileSecurityStatus()
}
