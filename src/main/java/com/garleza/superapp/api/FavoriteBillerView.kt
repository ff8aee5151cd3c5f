package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/** One saved favourite biller. Every field is an optional string read through
 *  [FlexibleStringSerializer] and defaults to `null` when it is missing. */
@Serializable
data class FavoriteBillerView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val billerCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val accountNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val billerName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val paymentType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val paymentCount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lastPaymentAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lastPaymentDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalPaid: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val hasRecurring: String? = null,
)
