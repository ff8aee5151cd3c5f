/*
 * Passes a transaction PIN reset request, with its reason, last transaction reference, identity
 * confirmation and preferred contact, straight to the core API by named arguments. It returns the
 * updated security status.
 */
package com.garleza.superapp

import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.ProfileSecurityStatusView

internal class TransactionPinResetRequester(
    private val coreApi: CoreApiClient,
) {
    suspend operator fun invoke(
        reason: String,
        lastTransactionReference: String,
        identityConfirmation: String,
        preferredContact: String,
    ): ProfileSecurityStatusView = coreApi.requestTransactionPinReset(
        reason = reason,
        lastTransactionReference = lastTransactionReference,
        identityConfirmation = identityConfirmation,
        preferredContact = preferredContact,
    )
}
