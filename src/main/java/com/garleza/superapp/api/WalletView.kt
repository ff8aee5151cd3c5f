/*
 * Holds one wallet record decoded with kotlinx.serialization, keeping every field as an optional
 * string.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a key missing from the input decodes as null instead of
 * failing; balance stays a string, so any numeric parsing happens elsewhere.
 */
@Serializable
data class WalletView(
    @Serializable(FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(FlexibleStringSerializer::class) val balance: String? = null,
    @Serializable(FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(FlexibleStringSerializer::class) val accountNumber: String? = null,
    @Serializable(FlexibleStringSerializer::class) val name: String? = null,
    @Serializable(FlexibleStringSerializer::class) val description: String? = null,
    @Serializable(FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(FlexibleStringSerializer::class) val accountType: String? = null,
)
