/*
 * Shows the PIN pad for a step-up check before a sensitive action and wires its callbacks to
 * shared Compose state. The pad's labels come from the user summary, with the app name as
 * fallback. An entered PIN goes to StepUpPinSubmit, which checks it against the security store
 * and, on a match, runs the StepUpBiometricSuccess path. A biometric success reaches that class
 * directly. That class clears the busy flag, unlocks the app when asked to, clears the pending
 * request and runs the action. Cancel drops the request without running it.
 */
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
 * Holds the state handles and messages the step-up screen shares; Content must be called from
 * composition because it uses remember.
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
            // With no user summary and an app named "Wallet", the avatar shows "W", the title
            // shows "Wallet" and no subtitle is shown.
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
                        // An earlier error is cleared and the pad is marked busy before the prompt
                        // opens; both the success and failure paths set busy back to false.
                        setStepUpError(stepUpError, null)
                        setStepUpBusy(stepUpBusy, true)
                        // A blank failure message falls back to errBiometricUnlockFailed, so the
                        // pad never shows an empty error.
                        Biometrics.authenticateForUnlock(
                            activity = activity,
                            onSuccess = StepUpBiometricSuccess(unlockAppAfterApproval, action, lastUserInteractionAt, appUnlocked, unlockError, pendingSensitiveAction, stepUpBusy),
                            onFailure = { message ->
                                setStepUpBusy(stepUpBusy, false)
                                setStepUpError(stepUpError, message.ifBlank { errBiometricUnlockFailed })
                            }
                        )
                    }
                } else {
                    // Without biometrics the pad gets no biometric handler.
                    null
                },
                onCancel = remember {
                    {
                        // Cancelling clears the pending action without running it and resets the
                        // error and busy flags; it does not change appUnlocked.
                        setPendingSensitiveAction(pendingSensitiveAction, null)
                        setStepUpError(stepUpError, null)
                        setStepUpBusy(stepUpBusy, false)
                    }
                }
            )
        }
    }
}

/** The step-up's PIN: a match approves the pending action (and unlocks a locked app), a miss says so. */
internal class StepUpPinSubmit(
    private val securityStore: AppSecurityStore,
    private val unlockAppAfterApproval: Boolean,
    private val action: PendingSensitiveAction,
    private val errUnlockIncorrectPin: String,
    private val stepUpError: MutableState<String?>,
    private val stepUpBusy: MutableState<Boolean>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
) : (String) -> Unit {
    /**
     * Verification runs synchronously on the calling thread, between the two busy updates.
     */
    override fun invoke(pin: String) {
        setStepUpBusy(stepUpBusy, true)
        val ok = securityStore.verifyServicePin(pin)
        setStepUpBusy(stepUpBusy, false)
        // On a miss the pending action stays set, so the pad remains on screen with the
        // incorrect-PIN message.
        if (!ok) {
            setStepUpError(stepUpError, errUnlockIncorrectPin)
            return
        }
        setStepUpError(stepUpError, null)
        // A match reuses the biometric success path, so both ways of passing apply the same unlock
        // and approval steps.
        StepUpBiometricSuccess(unlockAppAfterApproval, action, lastUserInteractionAt, appUnlocked, unlockError, pendingSensitiveAction, stepUpBusy)()
    }
}

/** A passed step-up: a locked app is unlocked too, then the pending action runs. */
internal class StepUpBiometricSuccess(
    private val unlockAppAfterApproval: Boolean,
    private val action: PendingSensitiveAction,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
    private val stepUpBusy: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Busy is cleared first so the pad is no longer marked busy by the time the action runs.
     */
    override fun invoke() {
        setStepUpBusy(stepUpBusy, false)
        // The app is unlocked here only when the step-up was opened with unlockAppAfterApproval
        // set.
        if (unlockAppAfterApproval) markAppUnlocked(lastUserInteractionAt, appUnlocked, unlockError)
        // The request is cleared before the action runs, so a new sensitive action raised from
        // inside it is not wiped out afterwards.
        setPendingSensitiveAction(pendingSensitiveAction, null)
        // onApproved runs last, after the unlock and the cleared request, so it sees the app's
        // updated state.
        action.onApproved()
    }
}
