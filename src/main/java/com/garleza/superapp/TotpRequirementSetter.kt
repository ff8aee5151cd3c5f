/*
 * Asks the core API to require TOTP at the next login and returns the updated security status.
 */
package com.garleza.superapp

import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.ProfileSecurityStatusView

internal class TotpRequirementSetter(
    private val coreApi: CoreApiClient,
) {
    suspend operator fun invoke(): ProfileSecurityStatusView = coreApi.requireTotpOnNextLogin()
}
