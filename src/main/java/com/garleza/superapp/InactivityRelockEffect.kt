/*
 * Suspending task that relocks the app after five idle minutes, but only while signed in, unlocked
 * and with a service PIN set.
 */
package com.garleza.superapp

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import com.garleza.superapp.security.AppSecuritySettings
import kotlinx.coroutines.delay

class InactivityRelockEffect(
    private val isLoggedInState: MutableState<Boolean>,
    private val appUnlocked: MutableState<Boolean>,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val unlockError: MutableState<String?>,
) : suspend () -> Unit {
  override suspend operator fun invoke() {
    if (!isLoggedInState.value || !appUnlocked.value || !securitySettings.value.hasServicePin) {
        return
    }
    // Relock after five minutes without user interaction.
    val remaining = lastUserInteractionAt.value + 300_000L - SystemClock.elapsedRealtime()
    // A deadline already passed gives a negative remaining, which is clamped to zero so the check
    // runs at once.
    delay(remaining.coerceAtLeast(0L))
    val idleFor = SystemClock.elapsedRealtime() - lastUserInteractionAt.value
    // Every condition is re-read after the wait, since any may have changed meanwhile; an
    // interaction during the wait makes idleFor short, so no relock.
    if (isLoggedInState.value && appUnlocked.value && securitySettings.value.hasServicePin && idleFor >= 300_000L) {
        appUnlocked.value = false
        unlockError.value = null
    }
  }
}
