/*
 * Opens short, one-shot windows on the elapsedRealtime clock during which the app's background
 * lock or foreground session restore is skipped. A suppress call sets a deadline. Before that
 * deadline, the matching consume call returns true once and clears the window, so a second check
 * returns false.
 */
package com.garleza.superapp

import android.os.SystemClock

/**
 * Short-lived flags that let the next background lock or foreground session restore be skipped once.
 */
object AppLockBypass {
    @Volatile
    private var suppressUntilElapsedRealtime: Long = 0L
    @Volatile
    private var suppressForegroundRestoreUntilElapsedRealtime: Long = 0L

    /**
     * The deadline is now plus durationMs; a repeat call replaces the earlier window rather than
     * extending it.
     */
    fun suppressNextBackgroundLock(durationMs: Long = 20_000L) {
        suppressUntilElapsedRealtime = SystemClock.elapsedRealtime() + durationMs
    }

    fun suppressNextForegroundSessionRestore(durationMs: Long = 20_000L) {
        suppressForegroundRestoreUntilElapsedRealtime = SystemClock.elapsedRealtime() + durationMs
    }

    fun consumeSuppressedBackgroundLock(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val suppressed = suppressUntilElapsedRealtime > now
        if (suppressed) {
            suppressUntilElapsedRealtime = 0L
        }
        return suppressed
    }

    fun consumeSuppressedForegroundSessionRestore(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val suppressed = suppressForegroundRestoreUntilElapsedRealtime > now
        if (suppressed) {
            suppressForegroundRestoreUntilElapsedRealtime = 0L
        }
        return suppressed
    }
}
