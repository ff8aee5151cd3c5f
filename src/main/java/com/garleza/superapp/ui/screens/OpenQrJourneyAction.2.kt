/*
 * Zero-argument callback used on the wallets screen. It delegates entirely to openQrJourney,
 * passing the business-app flag, context, analytics tracker, the org-unit, notice, pay-route and
 * tab state holders, and TelemetrySurface.WALLETS.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.business.OrgUnitContext

internal class OpenQrJourneyAction(
    private val isBusinessApp: Boolean,
    private val context: Context,
    private val analyticsTracker: AnalyticsTracker,
    private val orgUnitContextState: MutableState<OrgUnitContext>,
    private val noticeState: MutableState<String?>,
    private val payRouteState: MutableState<PayRoute>,
    private val selectedTabState: MutableState<AppTab>,
) : () -> Unit {
    override fun invoke() {
        // Holders are passed instead of their values, so openQrJourney works with the current org
        // unit, route and tab at call time. The argument order must match its parameter list.
        openQrJourney(
            isBusinessApp,
            context,
            analyticsTracker,
            orgUnitContextState,
            noticeState,
            payRouteState,
            selectedTabState,
            TelemetrySurface.WALLETS,
        )
    }
}
