/*
 * Zero-argument retry callback. It hands requestRefresh the tracker, the coroutine scope and the
 * suspend loadDashboard function, tagged with TelemetrySurface.WALLETS and the fixed label
 * wallet_retry.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface

import kotlinx.coroutines.CoroutineScope

internal class RetryWalletsRefreshAction(
    private val analyticsTracker: AnalyticsTracker,
    private val scope: CoroutineScope,
    private val loadDashboard: suspend (TelemetrySurface, String?, String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        requestRefresh(analyticsTracker, scope, loadDashboard, TelemetrySurface.WALLETS, "wallet_retry")
    }
}
