/*
 * Wraps the core API's approval of a mobile web login request as a suspend function that takes the
 * request id and returns the API's view.
 */
package com.garleza.superapp

import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.MobileWebLoginRequestView

class ApproveMobileWebLoginRequestAction(
    private val coreApi: CoreApiClient,
) : suspend (String) -> MobileWebLoginRequestView {
    override suspend operator fun invoke(requestId: String): MobileWebLoginRequestView {
        return coreApi.approveMobileWebLoginRequest(requestId)
    }
}
