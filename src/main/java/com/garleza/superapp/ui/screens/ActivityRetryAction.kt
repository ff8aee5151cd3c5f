/*
 * Callback that, when invoked, starts a refresh of the activity dashboard by delegating to
 * requestRefresh with the ACTIVITY telemetry surface and a fixed reason tag.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import kotlinx.coroutines.CoroutineScope

/** Retries the activity dashboard load. */
internal class ActivityRetryAction(
    private val analyticsTracker: AnalyticsTracker,
    private val scope: CoroutineScope,
    private val loadDashboard: suspend (
        surface: TelemetrySurface,
        source: String,
        successMessage: String,
    ) -> Unit,
) : () -> Unit {
    /**
     * loadDashboard is forwarded unchanged; its surface, source and message arguments are supplied
     * inside requestRefresh, not here.
     */
    override fun invoke() =
        requestRefresh(
            analyticsTracker = analyticsTracker,
            scope = scope,
            loadDashboard = loadDashboard,
            surface = TelemetrySurface.ACTIVITY,
            reason = "activity_retry",
        )
}
