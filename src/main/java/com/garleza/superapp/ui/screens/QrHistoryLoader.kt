/*
 * Wraps a QR history load in a no-argument callback, so a screen can trigger it without holding
 * the six dependencies itself. Each invoke forwards them unchanged to loadQrHistory. The
 * MutableState holders are passed, not their values, so loadQrHistory sees whatever they hold when
 * the callback runs.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.QrPaymentRequestView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope

internal class QrHistoryLoader(
    private val scope: CoroutineScope,
    private val qrHistoryLoadingDelegate: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val qrHistoryDelegate: MutableState<List<QrPaymentRequestView>>,
    private val context: Context,
    private val noticeDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        loadQrHistory(
            scope = scope,
            qrHistoryLoadingDelegate = qrHistoryLoadingDelegate,
            dashboardRepository = dashboardRepository,
            qrHistoryDelegate = qrHistoryDelegate,
            context = context,
            noticeDelegate = noticeDelegate
        )
    }
}
