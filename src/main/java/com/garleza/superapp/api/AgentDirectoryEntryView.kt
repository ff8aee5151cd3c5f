/*
 * Holds one directory entry decoded from serialized data, with four text fields and one flag, each
 * passed through its own custom serializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so keys missing from the input decode without
 * error.
 */
@Serializable
data class AgentDirectoryEntryView(
    @Serializable(with = FlexibleStringSerializer::class)
    val agentCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fullName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val maskedMsisdn: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val address: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val lowFloat: Boolean? = null,
)
