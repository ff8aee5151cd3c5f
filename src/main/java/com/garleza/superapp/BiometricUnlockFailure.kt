/*
 * Failure callback for biometric unlock that shows an error message and ends the busy state.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState

class BiometricUnlockFailure(
    private val errBiometricUnlockFailed: String,
    private val unlockError: MutableState<String?>,
    private val unlockBusy: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(message: String) {
        // An empty or whitespace-only message falls back to the fixed text, so "  " shows
        // errBiometricUnlockFailed.
        unlockError.value = message.ifBlank { errBiometricUnlockFailed }
        unlockBusy.value = false
    }
}
