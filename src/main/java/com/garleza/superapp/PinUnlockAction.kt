/*
 * Checks a typed PIN against the service PIN in the security store. A match marks the app
 * unlocked; a mismatch shows the incorrect-PIN text.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState
import com.garleza.superapp.security.AppSecurityStore

class PinUnlockAction(
    private val securityStore: AppSecurityStore,
    private val errUnlockIncorrectPin: String,
    private val unlockError: MutableState<String?>,
    private val unlockBusy: MutableState<Boolean>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(pin: String) {
        unlockError.value = null
        unlockBusy.value = true
        // invoke is not a suspend function, so this check returns its Boolean directly, and busy
        // is raised and lowered within this single call.
        if (securityStore.verifyServicePin(pin)) {
            markAppUnlocked(lastUserInteractionAt, appUnlocked, unlockError)
        } else {
            unlockError.value = errUnlockIncorrectPin
        }
        unlockBusy.value = false
    }
}
