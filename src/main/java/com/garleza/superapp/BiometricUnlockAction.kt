/*
 * Starts biometric unlock. invoke clears the old error and raises the busy flag, then hands
 * Biometrics a success callback and a failure callback, which write the outcome back into the same
 * shared state holders.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState
import com.garleza.superapp.auth.Biometrics

class BiometricUnlockAction(
    private val activity: MainActivity,
    private val unlockError: MutableState<String?>,
    private val unlockBusy: MutableState<Boolean>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val errBiometricUnlockFailed: String,
) : () -> Unit {
    override fun invoke() {
        unlockError.value = null
        // Busy is set back to false only by the two callbacks built below.
        unlockBusy.value = true
        Biometrics.authenticateForUnlock(
            activity,
            BiometricUnlockSuccess(lastUserInteractionAt, appUnlocked, unlockError, unlockBusy),
            BiometricUnlockFailure(errBiometricUnlockFailed, unlockError, unlockBusy),
        )
    }
}
