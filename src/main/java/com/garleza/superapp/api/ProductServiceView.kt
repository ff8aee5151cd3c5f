package com.garleza.superapp.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Product/Service view model
 */
@Serializable
data class ProductServiceView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val name: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val code: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val category: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val description: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    val channels: List<String>? = null,
    @Serializable(with = FlexibleStringSerializer::class) val provider: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val providerCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val transactionVolume: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lastTransactionDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalRevenue: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val minAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val maxAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val icon: String? = null,
    @Serializable(with = FlexibleIntSerializer::class) val displayOrder: Int? = null,
    val metadata: Map<String, kotlinx.serialization.json.JsonElement>? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val hasHotDeal: Boolean? = null,
    @Serializable(with = FlexibleStringSerializer::class) val hotDealStatus: String? = null
)
