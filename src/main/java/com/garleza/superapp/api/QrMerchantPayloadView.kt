/*
 * Holds a merchant QR payload as kotlinx.serialization data, with every field an optional string
 * read and written through FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each one as optional: a JSON
 * object that lacks any of these keys still decodes, and the missing field stays null.
 */
@Serializable
data class QrMerchantPayloadView(
    @Serializable(with = FlexibleStringSerializer::class) val type: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payload: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val tillNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val unitCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val shortcode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val merchantName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val note: String? = null
)
