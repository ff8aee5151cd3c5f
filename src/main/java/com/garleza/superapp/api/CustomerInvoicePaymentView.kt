/*
 * Holds one payment on a customer invoice as decoded from serialized data, with every field kept
 * as nullable text.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input missing any key still decodes, and each one is read
 * through FlexibleStringSerializer.
 */
@Serializable
data class CustomerInvoicePaymentView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val receiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val paidAt: String? = null,
)
