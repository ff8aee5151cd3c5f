/*
 * Wraps launching the QR scanner in a no-argument callback. Each invoke hands the captured
 * context, scope, repository and state holders to startQrScanner. These are the same nine
 * dependencies that QrResolveStarter passes to resolveQrFlowPayload.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.QrResolveView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope

internal class QrScannerStarter(
    private val context: Context,
    private val noticeDelegate: MutableState<String?>,
    private val qrPayloadInputDelegate: MutableState<String>,
    private val scope: CoroutineScope,
    private val paymentSubmittingDelegate: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val qrResolvedDelegate: MutableState<QrResolveView?>,
    private val qrPayAmountDelegate: MutableState<String>,
    private val qrPayDescriptionDelegate: MutableState<String>
) : () -> Unit {
    /**
     * Every argument is named, so reordering the constructor parameters cannot swap same-typed
     * MutableState<String> holders such as the payload, amount and description.
     */
    override fun invoke() {
        startQrScanner(
            context = context,
            noticeDelegate = noticeDelegate,
            qrPayloadInputDelegate = qrPayloadInputDelegate,
            scope = scope,
            paymentSubmittingDelegate = paymentSubmittingDelegate,
            dashboardRepository = dashboardRepository,
            qrResolvedDelegate = qrResolvedDelegate,
            qrPayAmountDelegate = qrPayAmountDelegate,
            qrPayDescriptionDelegate = qrPayDescriptionDelegate
        )
    }
}
