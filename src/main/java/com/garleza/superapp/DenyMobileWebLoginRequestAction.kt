/*
 * Denies a mobile web login request by id through the core API and returns its view; exceptions
 * are not caught and reach the caller.
 */
package com.garleza.superapp

import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.MobileWebLoginRequestView

class DenyMobileWebLoginRequestAction(
    private val coreApi: CoreApiClient,
) : suspend (String) -> MobileWebLoginRequestView {
    override suspend operator fun invoke(requestId: String): MobileWebLoginRequestView {
        return coreApi.denyMobileWebLoginRequest(requestId)
    }
}
