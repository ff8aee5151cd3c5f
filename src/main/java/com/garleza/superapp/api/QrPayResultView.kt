/*
 * Carries a QR payment result decoded through kotlinx.serialization.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so an absent key decodes without error.
 */
@Serializable
data class QrPayResultView(
    @Serializable(with = FlexibleStringSerializer::class) val type: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val receiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val paymentRequestId: String? = null
)
