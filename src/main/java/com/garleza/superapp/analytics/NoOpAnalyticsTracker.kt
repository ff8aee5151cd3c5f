/*
 * Implements AnalyticsTracker by discarding every event, so tracking calls do nothing.
 */
package com.garleza.superapp.analytics

object NoOpAnalyticsTracker : AnalyticsTracker {
    override fun track(event: TelemetryEvent) = Unit
}
