/*
 * Logs a services click for opening a mini app, carrying its id in metadata, then passes the id to
 * onOpenMiniApp.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface

internal class AppShellMiniAppOpen(
    private val analyticsTracker: AnalyticsTracker,
    private val onOpenMiniApp: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(miniAppId: String) {
        analyticsTracker.track(
            surface = TelemetrySurface.SERVICES,
            action = TelemetryAction.CLICK,
            target = "mini_app_open",
            metadata = mapOf("mini_app_id" to miniAppId),
        )
        // Called after tracking, so the event is logged whatever the callback does.
        onOpenMiniApp(miniAppId)
    }
}
