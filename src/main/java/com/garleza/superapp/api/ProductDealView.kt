/*
 * Holds one product deal for kotlinx.serialization, keeping every value, even priority and the
 * start and end times, as a nullable string, so parsing into numbers or times falls to callers.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so a payload that omits any key still decodes, and each property
 * goes through FlexibleStringSerializer instead of the built-in string serializer.
 */
@Serializable
data class ProductDealView(
    @Serializable(with = FlexibleStringSerializer::class) val dealId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val productId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val headline: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val body: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val badge: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val imageUrl: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val ctaLabel: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val deepLink: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val priority: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val startAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val endAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val locale: String? = null,
)
