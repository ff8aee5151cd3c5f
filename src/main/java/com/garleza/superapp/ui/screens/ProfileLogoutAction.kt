/*
 * Records a profile logout click with the analytics tracker and then runs the supplied logout
 * callback, so the event is tracked before logout proceeds.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface

internal class ProfileLogoutAction(
    private val analyticsTracker: AnalyticsTracker,
    private val onLogout: () -> Unit
) : () -> Unit {
    override fun invoke() {
        analyticsTracker.track(
            surface = TelemetrySurface.PROFILE,
            action = TelemetryAction.CLICK,
            target = "logout"
        )
        onLogout()
    }
}
