/*
 * Builds the click handler for approving a scanned web login request. It first checks that the
 * request has an id and that a service PIN is set, and reports a failed check through
 * securityStatusError. Otherwise it closes the dialog and asks for sensitive-action authorization.
 * The authorized callback launches a coroutine that warms up the session and then approves the
 * request by id. On success it shows a message and refreshes the security status, and on failure
 * it maps the error to a user-facing message.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.api.MobileWebLoginRequestView
import com.garleza.superapp.api.ProfileSecurityStatusView
import com.garleza.superapp.security.AppSecuritySettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Approves a scanned web login request once the user has passed the sensitive-action check.
internal fun rememberMobileWebLoginRequestAction(
    request: MobileWebLoginRequestView,
    genericTryAgain: String,
    appSecuritySettings: AppSecuritySettings,
    context: android.content.Context,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    profileWebLoginApprovalPrompt: String,
    securityStatusError: MutableState<String?>,
    mobileWebLoginDialogOpen: MutableState<Boolean>,
    mobileWebLoginRequest: MutableState<MobileWebLoginRequestView?>,
    scope: CoroutineScope,
    mobileWebLoginBusy: MutableState<Boolean>,
    onWarmUpSession: suspend () -> Unit,
    onApproveMobileWebLoginRequest: suspend (String) -> MobileWebLoginRequestView,
    profileWebLoginApproved: String,
    securityMessage: MutableState<String?>,
    securityStatusLoading: MutableState<Boolean>,
    onLoadProfileSecurityStatus: suspend () -> ProfileSecurityStatusView,
    securityStatus: MutableState<ProfileSecurityStatusView?>,
    profileWebLoginStaleQr: String,
): () -> Unit = {
    val requestId = request.id
    if (requestId.isNullOrBlank()) {
        // A null or blank id only sets the generic error, and the dialog state stays unchanged.
        securityStatusError.value = genericTryAgain
    } else if (!appSecuritySettings.hasServicePin) {
        // Approval needs a service PIN, so without one only the notice is shown and nothing is
        // sent.
        securityStatusError.value = context.getString(R.string.stepup_requires_pin_notice)
    } else {
        // The dialog closes and the request is cleared before the prompt appears, whatever the
        // prompt's outcome.
        mobileWebLoginDialogOpen.value = false
        // Clearing this is safe for the approval because requestId was captured above.
        mobileWebLoginRequest.value = null
        onAuthorizeSensitiveAction(profileWebLoginApprovalPrompt) {
            scope.launch {
                mobileWebLoginBusy.value = true
                // Clears any earlier error so a past failure does not stay on screen during this
                // attempt.
                securityStatusError.value = null
                runCatching {
                    // The warm-up runs first, and if it throws, approval is skipped and onFailure
                    // handles the error.
                    onWarmUpSession()
                    onApproveMobileWebLoginRequest(requestId)
                }.onSuccess {
                    securityMessage.value = profileWebLoginApproved
                    scope.refreshSecurityStatus(
                        securityStatusLoading = securityStatusLoading,
                        securityStatusError = securityStatusError,
                        loadStatus = onLoadProfileSecurityStatus,
                        securityStatus = securityStatus,
                    )
                }.onFailure { error ->
                    securityStatusError.value = error.resolveMobileWebLoginError(
                        genericTryAgain = genericTryAgain,
                        invalidQrMessage = context.getString(R.string.profile_security_mobile_web_login_invalid_qr),
                        staleQrTemplate = profileWebLoginStaleQr,
                        notEligibleMessage = context.getString(R.string.profile_security_mobile_web_login_not_eligible),
                    )
                }
                // Runs after either branch, so the busy flag is reset on success and on failure.
                mobileWebLoginBusy.value = false
            }
        }
    }
}
