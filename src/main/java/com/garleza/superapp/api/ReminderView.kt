/*
 * Holds one reminder as decoded by kotlinx.serialization, with every property a nullable string
 * read through FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so input missing any of these keys still decodes; the four
 * date-like fields sit side by side, and nothing here chooses one over another.
 */
@Serializable
data class ReminderView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val title: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val description: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val dueDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val dueAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val nextRunAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val nextPaymentDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
)
