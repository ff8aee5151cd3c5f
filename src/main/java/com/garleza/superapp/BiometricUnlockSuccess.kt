/*
 * Success callback for biometric unlock. It marks the app unlocked through markAppUnlocked with
 * the shared interaction time, unlocked flag and error holders, then clears busy.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState

class BiometricUnlockSuccess(
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val unlockBusy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        markAppUnlocked(lastUserInteractionAt, appUnlocked, unlockError)
        unlockBusy.value = false
    }
}
