/*
 * Runs the dashboard loader once, with all three arguments null.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.analytics.TelemetrySurface

internal suspend fun loadDashboardOnStart(
    loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit
) {
    loadDashboard(null, null, null)
}
