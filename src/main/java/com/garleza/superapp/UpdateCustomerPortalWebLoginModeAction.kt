/*
 * Sends the web login mode string to the core API for the customer portal without checking it
 * here, and returns the resulting profile security status.
 */
package com.garleza.superapp

import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.ProfileSecurityStatusView

class UpdateCustomerPortalWebLoginModeAction(
    private val coreApi: CoreApiClient,
) : suspend (String) -> ProfileSecurityStatusView {
    override suspend operator fun invoke(mode: String): ProfileSecurityStatusView {
        return coreApi.updateCustomerPortalWebLoginMode(mode)
    }
}
