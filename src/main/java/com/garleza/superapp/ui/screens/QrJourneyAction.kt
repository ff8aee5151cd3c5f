/*
 * Thin adapter that turns openQrJourney into a no-argument callback, fixing the telemetry surface
 * to HOME and forwarding caller-owned state holders, so any writes openQrJourney makes to notice,
 * payRoute, selectedTab or orgUnitContext reach the screen's shared state.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.business.OrgUnitContext

/** QR action callback that opens the QR journey from the home surface. */
internal class QrJourneyAction(
    private val isBusinessApp: Boolean,
    private val context: Context,
    private val analyticsTracker: AnalyticsTracker,
    private val orgUnitContext: MutableState<OrgUnitContext?>,
    private val notice: MutableState<String?>,
    private val payRoute: MutableState<PayRoute>,
    private val selectedTab: MutableState<AppTab>,
) : () -> Unit {
    /**
     * isBusinessApp and context are captured at construction, so each call reuses those same
     * values.
     */
    override fun invoke() =
        openQrJourney(
            isBusinessApp = isBusinessApp,
            context = context,
            analyticsTracker = analyticsTracker,
            orgUnitContext = orgUnitContext,
            notice = notice,
            payRoute = payRoute,
            selectedTab = selectedTab,
            surface = TelemetrySurface.HOME,
        )
}
