/*
 * Wraps creation of a QR payment request in a no-argument callback for the request form. Each
 * invoke forwards the app-mode flag, the scope, the form fields, the org-unit and dashboard state,
 * and the history state to createQrPaymentRequest unchanged. State holders rather than values are
 * passed, so the current amount, expiry, account number and note are read when the callback runs.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.QrPaymentRequestView
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope

internal class QrRequestCreator(
    private val context: Context,
    private val isBusinessApp: Boolean,
    private val scope: CoroutineScope,
    private val qrRequestAmountDelegate: MutableState<String>,
    private val noticeDelegate: MutableState<String?>,
    private val qrRequestExpiryMinutesDelegate: MutableState<String>,
    private val orgUnitContextDelegate: MutableState<OrgUnitContext?>,
    private val qrRequestAccountNumberDelegate: MutableState<String>,
    private val paymentSubmittingDelegate: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val dashboardDelegate: MutableState<CustomerDashboard?>,
    private val qrRequestNoteDelegate: MutableState<String>,
    private val qrLastRequestDelegate: MutableState<QrPaymentRequestView?>,
    private val qrPayloadInputDelegate: MutableState<String>,
    private val qrHistoryLoadingDelegate: MutableState<Boolean>,
    private val qrHistoryDelegate: MutableState<List<QrPaymentRequestView>>
) : () -> Unit {
    /**
     * Nothing is read, parsed or checked here; the holders go on as they are, and all work happens
     * in createQrPaymentRequest.
     */
    override fun invoke() {
        createQrPaymentRequest(
            context = context,
            isBusinessApp = isBusinessApp,
            scope = scope,
            qrRequestAmountDelegate = qrRequestAmountDelegate,
            noticeDelegate = noticeDelegate,
            qrRequestExpiryMinutesDelegate = qrRequestExpiryMinutesDelegate,
            orgUnitContextDelegate = orgUnitContextDelegate,
            qrRequestAccountNumberDelegate = qrRequestAccountNumberDelegate,
            paymentSubmittingDelegate = paymentSubmittingDelegate,
            dashboardRepository = dashboardRepository,
            dashboardDelegate = dashboardDelegate,
            qrRequestNoteDelegate = qrRequestNoteDelegate,
            qrLastRequestDelegate = qrLastRequestDelegate,
            qrPayloadInputDelegate = qrPayloadInputDelegate,
            qrHistoryLoadingDelegate = qrHistoryLoadingDelegate,
            qrHistoryDelegate = qrHistoryDelegate
        )
    }
}
