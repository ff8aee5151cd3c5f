/*
 * Sends the PIN and its confirmation to the core API as they were entered, without any local
 * matching, and returns the updated security status.
 */
package com.garleza.superapp

import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.ProfileSecurityStatusView

internal class TransactionPinEnroller(
    private val coreApi: CoreApiClient,
) {
    suspend operator fun invoke(pin: String, confirmPin: String): ProfileSecurityStatusView =
        coreApi.enrollTransactionPin(pin, confirmPin)
}
