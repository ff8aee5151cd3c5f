/*
 * Decodes one device record with kotlinx.serialization, where every field is nullable and defaults
 * to null, so a key absent from the input decodes to null rather than failing.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each text field is read with FlexibleStringSerializer and primaryDevice with
 * FlexibleBooleanSerializer rather than the built-in serializers; the three timestamps stay plain
 * strings, so no date parsing happens here.
 */
@Serializable
data class ApprovalDeviceView(
    @Serializable(with = FlexibleStringSerializer::class)
    val id: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val deviceLabel: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val platform: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val status: String? = null,

    @Serializable(with = FlexibleBooleanSerializer::class)
    val primaryDevice: Boolean? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val lastSeenAt: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val createdAt: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val revokedAt: String? = null,
)
