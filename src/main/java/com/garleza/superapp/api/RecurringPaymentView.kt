/*
 * Holds one recurring payment record for kotlinx.serialization, with every field, including
 * amounts, counts and dates, kept as a nullable String. Each property is read and written through
 * FlexibleStringSerializer instead of the default String serializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every constructor parameter defaults to null, so kotlinx.serialization treats each property as
 * optional. A payload that lacks any of these keys still decodes, and that property reads null.
 * Callers must handle null for every field, id and amount included, and must parse numbers or
 * dates from the strings themselves.
 */
@Serializable
data class RecurringPaymentView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val billerCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val accountNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val billerName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val frequency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val dayOfPeriod: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val nextPaymentDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val endDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val maxPayments: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val completedPayments: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalPaid: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lastExecuted: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lastPaymentResult: String? = null,
)
