/*
 * Holds one product balance entry decoded with kotlinx.serialization, with each property read and
 * written through FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property is a nullable String that defaults to null, so a payload missing any key still
 * decodes; balance and expiresAt stay text rather than numbers or dates.
 */
@Serializable
data class ProductBalanceView(
    @Serializable(with = FlexibleStringSerializer::class)
    val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val assetType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val label: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val unit: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val balance: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val lastProductName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val expiresAt: String? = null,
)
