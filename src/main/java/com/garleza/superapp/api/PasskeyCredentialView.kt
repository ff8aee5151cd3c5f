package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/** A passkey registered on the profile; absent keys decode as null. */
@Serializable
data class PasskeyCredentialView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val label: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lastUsedAt: String? = null,
)
