/*
 * Describes one notification for kotlinx.serialization, sending each scalar field through a
 * flexible string or boolean serializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so keys absent from the input decode as null; metadata alone
 * uses the standard map serializer, so its values must be strings.
 */
@Serializable
data class NotificationItemView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val title: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val message: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val category: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val timestamp: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val read: Boolean? = null,
    @Serializable(with = FlexibleStringSerializer::class) val actionLabel: String? = null,
    val metadata: Map<String, String>? = null,
    @Serializable(with = FlexibleStringSerializer::class) val source: String? = null
)
