/*
 * Asks the core API to turn off TOTP and returns the updated security status.
 */
package com.garleza.superapp

import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.ProfileSecurityStatusView

internal class TotpDisabler(
    private val coreApi: CoreApiClient,
) {
    suspend operator fun invoke(): ProfileSecurityStatusView = coreApi.disableTotp()
}
