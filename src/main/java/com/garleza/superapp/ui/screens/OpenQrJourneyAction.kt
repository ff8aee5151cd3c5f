/*
 * Callable that forwards its seven captured values to openQrJourney and tags the call with the
 * HOME telemetry surface. Whatever the journey does with the notice, pay route or tab state
 * happens inside that function.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.business.OrgUnitContext

private class OpenQrJourneyAction(
    private val isBusinessApp: Boolean,
    private val context: Context,
    private val analyticsTracker: AnalyticsTracker,
    private val orgUnitContextState: MutableState<OrgUnitContext>,
    private val noticeState: MutableState<String?>,
    private val payRouteState: MutableState<PayRoute>,
    private val selectedTabState: MutableState<AppTab>,
) : () -> Unit {
    override fun invoke() {
        openQrJourney(
            isBusinessApp = isBusinessApp,
            context = context,
            analyticsTracker = analyticsTracker,
            orgUnitContextState = orgUnitContextState,
            noticeState = noticeState,
            payRouteState = payRouteState,
            selectedTabState = selectedTabState,
            surface = TelemetrySurface.HOME
        )
    }
}
