/*
 * Launches a coroutine that asks for TOTP to be required on the next login, and reports progress
 * and outcome through shared Compose state. It raises the busy flag and clears the old error
 * before the suspend call. On success it stores the returned status, which may be null, with a
 * fixed success message. On failure it shows the exception text or the generic fallback.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.ProfileSecurityStatusView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TotpRequiredAction(
    private val scope: CoroutineScope,
    private val securityStatusBusy: MutableState<Boolean>,
    private val securityStatusError: MutableState<String?>,
    private val onRequireTotpOnNextLogin: suspend () -> ProfileSecurityStatusView?,
    private val profileTotpRequiredSuccess: String,
    private val securityStatus: MutableState<ProfileSecurityStatusView?>,
    private val securityMessage: MutableState<String?>,
    private val genericTryAgain: String,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            setSecurityStatusBusy(securityStatusBusy, true)
            setSecurityStatusError(securityStatusError, null)
            runCatching {
                onRequireTotpOnNextLogin()
            }.onSuccess { status ->
                setSecurityStatus(securityStatus, status)
                setSecurityMessage(securityMessage, profileTotpRequiredSuccess)
            }.onFailure { err ->
                setSecurityStatusError(securityStatusError, err.message ?: genericTryAgain)
            }
            // Runs after either outcome, so the busy flag drops again.
            setSecurityStatusBusy(securityStatusBusy, false)
        }
    }
}
