/*
 * Checks the three PIN fields on a reset click, then runs the suspend reset call in the given
 * scope and writes the result into shared Compose state. The checks set an error and return
 * without launching; only valid input reaches the coroutine, which raises the busy flag around the
 * call.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.ProfileSecurityStatusView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubmitTransactionPinResetClick(
    private val paymentInvalidTransactionPin: String?,
    private val profileTransactionPinMismatch: String?,
    private val scope: CoroutineScope,
    private val resetOldTransactionPin: MutableState<String>,
    private val resetNewTransactionPin: MutableState<String>,
    private val resetConfirmTransactionPin: MutableState<String>,
    private val securityStatusError: MutableState<String?>,
    private val securityStatusBusy: MutableState<Boolean>,
    private val onCompleteTransactionPinReset: suspend (String, String, String) -> ProfileSecurityStatusView,
    private val profileTransactionPinSaved: String?,
    private val securityStatus: MutableState<ProfileSecurityStatusView?>,
    private val securityMessage: MutableState<String?>,
    private val genericTryAgain: String?,
) : () -> Unit {
    override fun invoke() {
        val oldPin = resetOldTransactionPin.value
        val newPin = resetNewTransactionPin.value
        val confirmPin = resetConfirmTransactionPin.value
        // Each field must hold exactly four characters; the filter classes cap input at four, so
        // shorter input is what fails here.
        if (oldPin.length != 4 || newPin.length != 4 || confirmPin.length != 4) {
            securityStatusError.value = paymentInvalidTransactionPin
            return
        }
        // This runs only after the lengths pass; the old PIN is never compared with the new one.
        if (newPin != confirmPin) {
            securityStatusError.value = profileTransactionPinMismatch
            return
        }
        scope.launch {
            securityStatusBusy.value = true
            // Clears any earlier error so a stale message does not show during the request.
            securityStatusError.value = null
            runCatching {
                onCompleteTransactionPinReset(
                    oldPin,
                    newPin,
                    confirmPin,
                )
            }
                .onSuccess { updated ->
                    securityStatus.value = updated
                    securityMessage.value = profileTransactionPinSaved
                    // The fields are cleared only after success, so a failed attempt keeps the
                    // entered PINs for a retry.
                    resetOldTransactionPin.value = ""
                    resetNewTransactionPin.value = ""
                    resetConfirmTransactionPin.value = ""
                }
                .onFailure { error ->
                    securityStatusError.value = error.message ?: genericTryAgain
                }
            // Runs after either branch, since runCatching captures the failure instead of
            // throwing.
            securityStatusBusy.value = false
        }
    }
}
