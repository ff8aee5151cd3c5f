/*
 * Fans every tracker call out to each wrapped tracker in list order, so one object can feed
 * several backends at once.
 */
package com.garleza.superapp.analytics

class CompositeAnalyticsTracker(
    private val trackers: List<AnalyticsTracker>,
) : AnalyticsTracker {
    override fun track(event: TelemetryEvent) {
        trackers.forEach { it.track(event) }
    }

    override fun trackSessionStart(timestampMs: Long) {
        trackers.forEach { it.trackSessionStart(timestampMs) }
    }

    override fun trackSessionEnd(reason: String, timestampMs: Long) {
        trackers.forEach { it.trackSessionEnd(reason, timestampMs) }
    }

    override fun flush(reason: String) {
        trackers.forEach { it.flush(reason) }
    }

    /**
     * Each tracker gets the full budgetMs in turn, so the total wait can reach budgetMs times the
     * number of trackers.
     */
    override fun flushBlocking(trigger: String, budgetMs: Long) {
        trackers.forEach { it.flushBlocking(trigger, budgetMs) }
    }

    override fun dispose() {
        trackers.forEach { it.dispose() }
    }
}
