/*
 * Loads one mobile web login request by id from the core API, using the same input and output
 * types as the approve and deny actions.
 */
package com.garleza.superapp

import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.MobileWebLoginRequestView

class GetMobileWebLoginRequestAction(
    private val coreApi: CoreApiClient,
) : suspend (String) -> MobileWebLoginRequestView {
    override suspend operator fun invoke(requestId: String): MobileWebLoginRequestView {
        return coreApi.getMobileWebLoginRequest(requestId)
    }
}
