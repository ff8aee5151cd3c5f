/*
 * Triggers a dashboard refresh for the loans screen: each call forwards to requestRefresh with the
 * services surface and the fixed reason loans_refresh, along with the tracker, scope and loader it
 * was built with.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import kotlinx.coroutines.CoroutineScope

internal class AppShellLoansRefresh(
    private val analyticsTracker: AnalyticsTracker,
    private val scope: CoroutineScope,
    private val loadDashboard: suspend (
        TelemetrySurface,
        String,
        String,
    ) -> Unit,
) : () -> Unit {
    override fun invoke() {
        requestRefresh(
            analyticsTracker = analyticsTracker,
            surface = TelemetrySurface.SERVICES,
            reason = "loans_refresh",
            scope = scope,
            loadDashboard = loadDashboard,
        )
    }
}
