/*
 * Holds one wallet's summary as a kotlinx.serialization record in which every field is a nullable
 * string decoded through FlexibleStringSerializer, so balance, sequence and both primary flags
 * stay text and any numeric or boolean meaning must be parsed from them.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload that omits a key still decodes, leaving that field
 * null; primary and isPrimary are bound to separate keys.
 */
@Serializable
data class WalletSummaryView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val accountNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val name: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val description: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val balance: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val primary: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val isPrimary: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val sequence: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val accountType: String? = null,
)
