package com.garleza.superapp.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.api.ApiException
import com.garleza.superapp.api.MobileWebLoginRequestView
import com.garleza.superapp.api.ProfileSecurityStatusView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The profile security section's state writers, named after the holders they write.
internal fun setSecurityStatusBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setSecurityStatusError(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setSecurityStatus(state: MutableState<ProfileSecurityStatusView?>, value: ProfileSecurityStatusView?) { state.value = value }
internal fun setSecurityMessage(state: MutableState<String?>, value: String?) { state.value = value }
internal fun getResetPinReason(state: MutableState<String>): String = state.value
internal fun setResetPinReason(state: MutableState<String>, value: String) { state.value = value }
internal fun getResetPinLastReference(state: MutableState<String>): String = state.value
internal fun setResetPinLastReference(state: MutableState<String>, value: String) { state.value = value }
internal fun getResetPinIdentityConfirmation(state: MutableState<String>): String = state.value
internal fun setResetPinIdentityConfirmation(state: MutableState<String>, value: String) { state.value = value }
internal fun getResetPinPreferredContact(state: MutableState<String>): String = state.value
internal fun setResetPinPreferredContact(state: MutableState<String>, value: String) { state.value = value }

/**
 * Maps a failed web-login call to the text the security section shows: an unknown request is an
 * invalid QR, a request already used or expired is a stale one, a refusal means the account may not
 * approve portal logins; anything else keeps its own message.
 */
internal fun Throwable.resolveMobileWebLoginError(
    genericTryAgain: String,
    invalidQrMessage: String,
    staleQrTemplate: String,
    notEligibleMessage: String,
): String = when ((this as? ApiException)?.statusCode) {
    400, 404 -> invalidQrMessage
    409 -> staleQrTemplate.format("already used")
    410 -> staleQrTemplate.format("expired")
    403 -> notEligibleMessage
    else -> message?.takeIf { it.isNotBlank() } ?: genericTryAgain
}

/** The request id a portal login QR carries: its `requestId` query value, or the whole text. */
internal fun mobileWebLoginRequestId(rawValue: String): String =
    runCatching { Uri.parse(rawValue).takeIf { it.isHierarchical }?.getQueryParameter("requestId") }
        .getOrNull()?.takeIf { it.isNotBlank() } ?: rawValue

/**
 * Loads the request a scanned QR names and opens the approval dialog for it; a request that is no
 * longer pending is reported as stale instead.
 */
internal fun openMobileWebLoginRequest(
    context: Context,
    scope: CoroutineScope,
    securityStatusError: MutableState<String?>,
    mobileWebLoginBusy: MutableState<Boolean>,
    onGetMobileWebLoginRequest: suspend (String) -> MobileWebLoginRequestView,
    profileWebLoginStaleQr: String,
    mobileWebLoginRequest: MutableState<MobileWebLoginRequestView?>,
    mobileWebLoginDialogOpen: MutableState<Boolean>,
    genericTryAgain: String,
    rawValue: String,
) {
    scope.launch {
        mobileWebLoginBusy.value = true
        securityStatusError.value = null
        runCatching { onGetMobileWebLoginRequest(mobileWebLoginRequestId(rawValue)) }
            .onSuccess { request ->
                val status = request.status?.trim()?.uppercase()
                if (status != null && status != "PENDING") {
                    securityStatusError.value = profileWebLoginStaleQr.format(status.lowercase())
                } else {
                    mobileWebLoginRequest.value = request
                    mobileWebLoginDialogOpen.value = true
                }
            }.onFailure { error ->
                securityStatusError.value = error.resolveMobileWebLoginError(
                    genericTryAgain = genericTryAgain,
                    invalidQrMessage = context.getString(R.string.profile_security_mobile_web_login_invalid_qr),
                    staleQrTemplate = profileWebLoginStaleQr,
                    notEligibleMessage = context.getString(R.string.profile_security_mobile_web_login_not_eligible),
                )
            }
        mobileWebLoginBusy.value = false
    }
}

/** Reloads the server-side security status; a failure keeps the last status and shows its message. */
internal fun CoroutineScope.refreshSecurityStatus(
    securityStatusLoading: MutableState<Boolean>,
    securityStatusError: MutableState<String?>,
    loadStatus: suspend () -> ProfileSecurityStatusView,
    securityStatus: MutableState<ProfileSecurityStatusView?>,
) {
    launch {
        securityStatusLoading.value = true
        runCatching { loadStatus() }
            .onSuccess {
                securityStatus.value = it
                securityStatusError.value = null
            }
            .onFailure { securityStatusError.value = it.message }
        securityStatusLoading.value = false
    }
}
