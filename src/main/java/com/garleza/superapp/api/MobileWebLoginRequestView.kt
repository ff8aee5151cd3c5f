/*
 * Holds one mobile web login request decoded with kotlinx.serialization, keeping every field as an
 * optional string.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so a payload that lacks any of these keys still decodes. Every
 * value passes through FlexibleStringSerializer instead of the plain String serializer, and
 * timestamps such as requestedAt stay unparsed strings.
 */
@Serializable
data class MobileWebLoginRequestView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val portalName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val browserName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val ipAddress: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val requestedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val expiresAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val approvedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val deniedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val note: String? = null
)
