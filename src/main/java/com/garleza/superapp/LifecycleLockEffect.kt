/*
 * Relocks the app when the activity stops, as a Compose disposable effect. It registers a
 * lifecycle observer that, on each ON_STOP while logged in with a service PIN set, marks the app
 * locked and clears any unlock error, unless AppLockBypass reports a suppressed background lock.
 * Disposing the effect removes the observer.
 */
package com.garleza.superapp

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.garleza.superapp.security.AppSecuritySettings

/** Locks the app again when it is stopped while logged in with a service PIN set. */
internal class LifecycleLockEffect(
    private val activity: MainActivity,
    private val isLoggedInState: MutableState<Boolean>,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                // The login and PIN checks come first, so AppLockBypass is asked only when this
                // stop would otherwise lock the app.
                if (isLoggedIn(isLoggedInState) && readSecuritySettings(securitySettings).hasServicePin) {
                    // A suppressed lock returns early, so the app stays unlocked and any existing
                    // unlock error is left as it is.
                    if (AppLockBypass.consumeSuppressedBackgroundLock()) return@LifecycleEventObserver
                    setAppUnlocked(appUnlocked, false)
                    // Relocking also clears an earlier unlock error so the lock screen opens
                    // without a stale message.
                    setUnlockError(unlockError, null)
                }
            }
        }
        activity.lifecycle.addObserver(lifecycleObserver)
        return object : DisposableEffectResult {
            override fun dispose() {
                // Removing the observer on dispose keeps it from acting on state after the effect
                // has left composition.
                activity.lifecycle.removeObserver(lifecycleObserver)
            }
        }
    }
}
