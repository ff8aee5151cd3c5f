/*
 * Submits a transaction-PIN reset request built from four form fields and reflects its progress
 * and result in shared Compose state. Inside a coroutine it raises the busy flag and clears the
 * previous error, then calls the suspend request with the current field values. Success stores the
 * returned status with a localized confirmation. Failure shows the exception message or the
 * generic fallback and leaves the fields untouched.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.api.ProfileSecurityStatusView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TransactionPinResetAction(
    private val scope: CoroutineScope,
    private val securityStatusBusy: MutableState<Boolean>,
    private val securityStatusError: MutableState<String?>,
    private val onRequestTransactionPinReset: suspend (String?, String?, String?, String?) -> ProfileSecurityStatusView?,
    private val resetPinReason: MutableState<String>,
    private val resetPinLastReference: MutableState<String>,
    private val resetPinIdentityConfirmation: MutableState<String>,
    private val resetPinPreferredContact: MutableState<String>,
    private val context: Context,
    private val securityStatus: MutableState<ProfileSecurityStatusView?>,
    private val securityMessage: MutableState<String?>,
    private val genericTryAgain: String,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            setSecurityStatusBusy(securityStatusBusy, true)
            setSecurityStatusError(securityStatusError, null)
            // Field values are read each time the action runs, not captured when the action is
            // constructed.
            runCatching {
                // Blank fields are sent as null.
                onRequestTransactionPinReset(
                    getResetPinReason(resetPinReason).takeIf { it.isNotBlank() },
                    getResetPinLastReference(resetPinLastReference).takeIf { it.isNotBlank() },
                    getResetPinIdentityConfirmation(resetPinIdentityConfirmation).takeIf { it.isNotBlank() },
                    getResetPinPreferredContact(resetPinPreferredContact).takeIf { it.isNotBlank() },
                )
            }.onSuccess { status ->
                setSecurityStatus(securityStatus, status)
                setSecurityMessage(securityMessage, context.getString(R.string.profile_security_pin_reset_requested))
                // The form is emptied only after a successful request, so after a failed attempt
                // the user's input is still there to retry.
                setResetPinReason(resetPinReason, "")
                setResetPinLastReference(resetPinLastReference, "")
                setResetPinIdentityConfirmation(resetPinIdentityConfirmation, "")
                setResetPinPreferredContact(resetPinPreferredContact, "")
            }.onFailure { err ->
                setSecurityStatusError(securityStatusError, err.message ?: genericTryAgain)
            }
            // Lowered after either outcome, so the form becomes usable again.
            setSecurityStatusBusy(securityStatusBusy, false)
        }
    }
}
