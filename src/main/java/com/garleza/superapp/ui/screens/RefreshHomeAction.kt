/*
 * Callable that asks requestRefresh to reload the dashboard with the given scope and suspend
 * loader, a HOME surface and a fixed reason string. The loader takes a surface and two strings,
 * but this code never calls it; it is only handed on.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import kotlinx.coroutines.CoroutineScope

internal class RefreshHomeAction(
    private val analyticsTracker: AnalyticsTracker,
    private val scope: CoroutineScope,
    private val loadDashboard: suspend (TelemetrySurface, String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        requestRefresh(
            analyticsTracker = analyticsTracker,
            scope = scope,
            loadDashboard = loadDashboard,
            surface = TelemetrySurface.HOME,
            reason = "home_header_refresh",
        )
    }
}
