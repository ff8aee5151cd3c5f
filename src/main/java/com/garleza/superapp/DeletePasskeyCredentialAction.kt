/*
 * Deletes one passkey credential by id through the core API and returns the profile security
 * status that the call yields.
 */
package com.garleza.superapp

import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.ProfileSecurityStatusView

class DeletePasskeyCredentialAction(
    private val coreApi: CoreApiClient,
) : suspend (String) -> ProfileSecurityStatusView {
    override suspend operator fun invoke(credentialId: String): ProfileSecurityStatusView {
        return coreApi.deletePasskeyCredential(credentialId)
    }
}
