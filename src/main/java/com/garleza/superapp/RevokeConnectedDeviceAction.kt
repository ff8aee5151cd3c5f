/*
 * Revokes a connected device by its session id through the core API and returns Unit to the
 * caller.
 */
package com.garleza.superapp

import com.garleza.superapp.api.CoreApiClient

class RevokeConnectedDeviceAction(
    private val coreApi: CoreApiClient,
) : suspend (String) -> Unit {
    override suspend operator fun invoke(sessionId: String) {
        coreApi.revokeConnectedDevice(sessionId)
    }
}
