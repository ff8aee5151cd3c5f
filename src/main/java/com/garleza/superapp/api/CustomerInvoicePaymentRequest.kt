/*
 * Holds an invoice payment request as four nullable strings, each read and written through
 * FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding succeed when any field is missing from the input.
 */
@Serializable
data class CustomerInvoicePaymentRequest(
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val walletId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val pin: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val authorizationId: String? = null
)
