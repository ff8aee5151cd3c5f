/*
 * Holds one reward catalog entry as decoded by kotlinx.serialization, sending each scalar field
 * through a custom serializer and keeping metadata as raw JSON elements.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property defaults to null, so an object missing any key still decodes, and callers must
 * handle null for each field, pointsCost and active included.
 */
@Serializable
data class RewardCatalogItemView(
    @Serializable(with = FlexibleStringSerializer::class)
    val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val name: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val description: String? = null,
    @Serializable(with = FlexibleIntSerializer::class)
    val pointsCost: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val category: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val active: Boolean? = null,
    val metadata: Map<String, JsonElement>? = null,
)
