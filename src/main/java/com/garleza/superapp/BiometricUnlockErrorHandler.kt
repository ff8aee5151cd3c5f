/*
 * Turns a biometric unlock failure message into shown error state and clears the busy flag so
 * unlock can be tried again.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState

internal class BiometricUnlockErrorHandler(
    private val errBiometricUnlockFailed: String,
    private val unlockError: MutableState<String?>,
    private val unlockBusy: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(message: String) {
        // A blank or whitespace-only message falls back to errBiometricUnlockFailed.
        val text = message.ifBlank { errBiometricUnlockFailed }
        unlockError.value = text
        unlockBusy.value = false
    }
}
