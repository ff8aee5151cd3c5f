/*
 * Holds the result of a product purchase as decoded through kotlinx.serialization, with every
 * field kept as an optional string.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a response that omits any key still decodes and callers must
 * null-check each field. Each value passes through FlexibleStringSerializer rather than the
 * default string serializer. Amount and createdAt are typed as strings, so they are not turned
 * into numbers or dates here.
 */
@Serializable
data class ProductPurchaseResponse(
    @Serializable(with = FlexibleStringSerializer::class)
    val productId: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val productCode: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val productName: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val transactionId: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val holdId: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val amount: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val reference: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val status: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val createdAt: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val message: String? = null
)
