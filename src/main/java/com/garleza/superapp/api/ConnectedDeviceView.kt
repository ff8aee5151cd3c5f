/*
 * Describes one connected device as a serializable record whose nine fields, including flags such
 * as isCurrent and online, are all held as nullable strings read through FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so a payload that omits a key still decodes.
 */
@Serializable
data class ConnectedDeviceView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val name: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val browser: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val os: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lastUsed: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val addedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val isCurrent: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val online: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val ipAddress: String? = null,
)
