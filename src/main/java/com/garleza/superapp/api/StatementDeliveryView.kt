/*
 * A serializable data class whose fields are all nullable strings, each read and written through
 * FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload missing any key still decodes, and once decoded a
 * missing key looks the same as an explicit null. Amounts and dates stay strings here, so any
 * parsing or checking is left to the caller.
 */
@Serializable
data class StatementDeliveryView(
    @Serializable(with = FlexibleStringSerializer::class) val requestId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val accountNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val email: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fromDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val toDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feeAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalDebited: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feeReceiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val message: String? = null,
)
