package com.garleza.superapp.analytics

import android.util.Log

/**
 * Writes each event's name and payload to Logcat under [tag]; session hooks and flush stay the
 * interface's no-ops.
 */
class LogcatAnalyticsTracker(
    private val tag: String,
) : AnalyticsTracker {
    override fun track(event: TelemetryEvent) {
        Log.i(tag, "${event.eventName} ${event.toPayload()}")
    }
}
