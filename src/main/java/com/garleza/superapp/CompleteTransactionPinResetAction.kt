/*
 * Passes the old PIN, new PIN and confirmation to the core API's transaction PIN reset in that
 * same order and returns the profile security status it yields.
 */
package com.garleza.superapp

import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.ProfileSecurityStatusView

class CompleteTransactionPinResetAction(
    private val coreApi: CoreApiClient,
) : suspend (String, String, String) -> ProfileSecurityStatusView {
    override suspend operator fun invoke(oldPin: String, pin: String, confirmPin: String): ProfileSecurityStatusView {
        return coreApi.completeTransactionPinReset(oldPin, pin, confirmPin)
    }
}
