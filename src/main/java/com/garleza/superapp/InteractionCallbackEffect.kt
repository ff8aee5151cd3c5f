/*
 * Installs a callback on the activity that writes the current SystemClock.elapsedRealtime value
 * into the shared interaction timestamp on each reported interaction, and removes that callback
 * when the effect is disposed.
 */
package com.garleza.superapp

import android.os.SystemClock
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/** Resets the inactivity timer whenever the activity reports a user interaction. */
internal class InteractionCallbackEffect(
    private val activity: MainActivity,
    private val lastUserInteractionAt: MutableState<Long>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // The elapsed-realtime clock is monotonic and keeps counting through deep sleep, so
        // wall-clock changes cannot shift the inactivity measurement.
        activity.appLockInteractionCallback = {
            setLastUserInteractionAt(lastUserInteractionAt, SystemClock.elapsedRealtime())
        }
        return object : DisposableEffectResult {
            override fun dispose() {
                // Clearing the callback stops the activity from writing into this state once the
                // effect has left composition.
                activity.appLockInteractionCallback = null
            }
        }
    }
}
