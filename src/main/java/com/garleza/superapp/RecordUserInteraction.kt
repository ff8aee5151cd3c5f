/*
 * Stamps the shared last-interaction state with elapsedRealtime, milliseconds since boot,
 * unaffected by wall-clock changes.
 */
package com.garleza.superapp

import android.os.SystemClock
import androidx.compose.runtime.MutableState

class RecordUserInteraction(
    private val lastUserInteractionAt: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        lastUserInteractionAt.value = SystemClock.elapsedRealtime()
    }
}
