/*
 * Holds one member's details as four optional text values that kotlinx.serialization decodes, each
 * through FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload that omits any key still decodes, leaving that
 * property null.
 */
@Serializable
data class GroupWalletMemberView(
    @Serializable(with = FlexibleStringSerializer::class) val name: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val role: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalContributed: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val joinedAt: String? = null,
)
