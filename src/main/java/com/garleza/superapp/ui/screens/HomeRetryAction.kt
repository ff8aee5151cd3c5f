/*
 * Wraps a home-screen retry as a no-argument callback: each invoke hands the tracker, scope and
 * dashboard loader to requestRefresh with surface HOME and reason "home_retry", passing no trigger
 * of its own.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface

import kotlinx.coroutines.CoroutineScope

internal class HomeRetryAction(
    private val analyticsTracker: AnalyticsTracker,
    private val scope: CoroutineScope,
    private val loadDashboard: suspend (surface: TelemetrySurface, trigger: String, reason: String) -> Unit
) : () -> Unit {
    override fun invoke() {
        requestRefresh(
            analyticsTracker = analyticsTracker,
            scope = scope,
            loadDashboard = loadDashboard,
            surface = TelemetrySurface.HOME,
            reason = "home_retry"
        )
    }
}
