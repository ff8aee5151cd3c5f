package com.garleza.superapp

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garleza.superapp.auth.Biometrics
import com.garleza.superapp.auth.UserSummary
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.PinPadScreen

/**
 * Step-up verification screen shown over the app while a sensitive action waits for approval. It
 * only reads and writes the state holders passed in, so the caller owns all state.
 */
internal class StepUpPinPadContent(
    private val userSummary: UserSummary?,
    private val appName: String,
    private val action: PendingSensitiveAction,
    private val biometricAvailableForStepUp: Boolean,
    private val stepUpBusy: MutableState<Boolean>,
    private val stepUpError: MutableState<String?>,
    private val securityStore: AppSecurityStore,
    private val unlockAppAfterApproval: Boolean,
    private val errUnlockIncorrectPin: String,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
    private val activity: MainActivity,
    private val errBiometricUnlockFailed: String
) {
    @Composable
    fun Content() {
        Box(modifier = Modifier.fillMaxSize()) {
            // When there is no user summary, initials fall back to the first character of appName
            // and the name to appName itself.
            PinPadScreen(
                avatarText = userSummary?.initials ?: appName.take(1),
                title = userSummary?.displayName ?: appName,
                subtitle = userSummary?.identifier,
                prompt = action.prompt,
                biometricAvailable = biometricAvailableForStepUp,
                isBusy = isStepUpBusy(stepUpBusy),
                errorMessage = readStepUpError(stepUpError),
                onPinComplete = StepUpPinSubmit(securityStore, unlockAppAfterApproval, action, errUnlockIncorrectPin, stepUpError, stepUpBusy, lastUserInteractionAt, appUnlocked, unlockError, pendingSensitiveAction),
                onBiometric = if (biometricAvailableForStepUp) {
                    {
                        // The old error is cleared and busy is set before the prompt starts.
                        // onError must reset busy, or the screen stays busy after a failed or
                        // cancelled prompt.
                        setStepUpError(stepUpError, null)
                        setStepUpBusy(stepUpBusy, true)
                        Biometrics.authenticateForUnlock(
                            activity = activity,
                            onSuccess = BiometricUnlockSuccess(unlockAppAfterApproval, action, lastUserInteractionAt, appUnlocked, unlockError, pendingSensitiveAction, stepUpBusy),
                            onError = { message ->
                                setStepUpBusy(stepUpBusy, false)
                                setStepUpError(stepUpError, message.ifBlank { errBiometricUnlockFailed })
                            }
                        )
                    }
                } else {
                    // With step-up biometrics unavailable, no biometric handler is passed at all.
                    null
                },
                onCancel = remember {
                    {
                        // Clearing the pending action ends this step-up. Busy is reset too, so a
                        // later step-up does not start out busy.
                        setPendingSensitiveAction(pendingSensitiveAction, null)
                        setStepUpError(stepUpError, null)
                        setStepUpBusy(stepUpBusy, false)
                    }
                }
            )
        }
    }
}
