/*
 * Turns a resolve of the typed QR payload into a no-argument callback. Each invoke forwards the
 * captured context, scope, repository and state holders to resolveQrFlowPayload, which therefore
 * sees the payload text as it stands when the callback runs.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.QrResolveView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Takes the same nine dependencies as QrScannerStarter but in a different order. Both forward by
 * named arguments, so the names, not the positions, line them up.
 */
internal class QrResolveStarter(
    private val context: Context,
    private val scope: CoroutineScope,
    private val qrPayloadInputDelegate: MutableState<String>,
    private val noticeDelegate: MutableState<String?>,
    private val paymentSubmittingDelegate: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val qrResolvedDelegate: MutableState<QrResolveView?>,
    private val qrPayAmountDelegate: MutableState<String>,
    private val qrPayDescriptionDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        resolveQrFlowPayload(
            context = context,
            scope = scope,
            qrPayloadInputDelegate = qrPayloadInputDelegate,
            noticeDelegate = noticeDelegate,
            paymentSubmittingDelegate = paymentSubmittingDelegate,
            dashboardRepository = dashboardRepository,
            qrResolvedDelegate = qrResolvedDelegate,
            qrPayAmountDelegate = qrPayAmountDelegate,
            qrPayDescriptionDelegate = qrPayDescriptionDelegate
        )
    }
}
