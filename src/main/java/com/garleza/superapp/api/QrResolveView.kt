/*
 * Serializable result of resolving a QR payload, giving a type and optional payment-request,
 * payee, merchant or biller sections.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class QrResolveView(
    @Serializable(with = FlexibleStringSerializer::class)
    val type: String? = null,
    val paymentRequest: QrPaymentRequestView? = null,
    val payee: QrPayeePayloadView? = null,
    val merchant: QrMerchantPayloadView? = null,
    val biller: QrBillerPayloadView? = null,
)
