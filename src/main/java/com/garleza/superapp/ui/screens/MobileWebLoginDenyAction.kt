/*
 * Handles the deny choice on the mobile web login dialog. It closes the dialog at once, then a
 * coroutine warms up the session and sends the deny call for the request id. Progress, the success
 * message or a mapped error are reported through the shared Compose state.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.api.MobileWebLoginRequestView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MobileWebLoginDenyAction(
    private val request: MobileWebLoginRequestView,
    private val scope: CoroutineScope,
    private val mobileWebLoginDialogOpen: MutableState<Boolean>,
    private val mobileWebLoginRequest: MutableState<MobileWebLoginRequestView?>,
    private val mobileWebLoginBusy: MutableState<Boolean>,
    private val securityStatusError: MutableState<String?>,
    private val onWarmUpSession: (suspend () -> Unit),
    private val onDenyMobileWebLoginRequest: (suspend (String) -> MobileWebLoginRequestView),
    private val profileWebLoginDenied: String,
    private val securityMessage: MutableState<String?>,
    private val genericTryAgain: String,
    private val context: Context,
    private val profileWebLoginStaleQr: String,
) : () -> Unit {
    override fun invoke() {
        val requestId = request.id
        // Without a request id there is nothing to deny; just close the dialog.
        if (requestId.isNullOrBlank()) {
            mobileWebLoginDialogOpen.value = false
            mobileWebLoginRequest.value = null
            return
        }
        // The dialog closes before the network work starts, so the UI does not wait on the call.
        // requestId is a local copy, so clearing the request state does not change which request
        // is denied.
        mobileWebLoginDialogOpen.value = false
        mobileWebLoginRequest.value = null
        scope.launch {
            // The busy flag is set and the old error cleared before the calls. Busy is reset after
            // either outcome.
            mobileWebLoginBusy.value = true
            securityStatusError.value = null
            // Warm-up runs first, and if it throws, the deny call is skipped. Both failures land
            // in onFailure, and the returned request view is ignored.
            runCatching {
                onWarmUpSession()
                onDenyMobileWebLoginRequest(requestId)
            }.onSuccess {
                // On failure, resolveMobileWebLoginError gets the generic, invalid-QR, stale-QR
                // and not-eligible messages. The two resource strings are read through context
                // only when a failure happens.
                securityMessage.value = profileWebLoginDenied
            }.onFailure { error ->
                securityStatusError.value = error.resolveMobileWebLoginError(
                    genericTryAgain,
                    context.getString(R.string.profile_security_mobile_web_login_invalid_qr),
                    profileWebLoginStaleQr,
                    context.getString(R.string.profile_security_mobile_web_login_not_eligible),
                )
            }
            mobileWebLoginBusy.value = false
        }
    }
}
