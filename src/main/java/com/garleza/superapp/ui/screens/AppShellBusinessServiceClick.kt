/*
 * Handles a tap on a business service route: logs a services click, then opens the route by
 * writing it to shared state, unless it is approvals and the secure inbox is not allowed, in which
 * case a notice is set instead.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface

internal class AppShellBusinessServiceClick(
    private val analyticsTracker: AnalyticsTracker,
    private val canOpenBusinessSecureInbox: Boolean,
    private val notice: MutableState<String?>,
    private val businessServiceRoute: MutableState<BusinessServiceRoute?>,
) : (BusinessServiceRoute) -> Unit {
    override fun invoke(route: BusinessServiceRoute) {
        analyticsTracker.track(
            surface = TelemetrySurface.SERVICES,
            action = TelemetryAction.CLICK,
            target = "business_service_route_${route.name.lowercase()}",
        )
        // Only APPROVALS is gated by the flag.
        if (route == BusinessServiceRoute.APPROVALS && !canOpenBusinessSecureInbox) {
            notice.value = "This organization role cannot access secure mobile approvals."
        } else {
            businessServiceRoute.value = route
        }
    }
}
