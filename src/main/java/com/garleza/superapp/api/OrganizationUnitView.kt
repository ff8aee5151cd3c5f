/*
 * Holds one organization unit record for kotlinx.serialization. Every field is nullable and
 * defaults to null, so a payload that leaves out any key still decodes.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each property goes through a custom serializer picked by its Kotlin type (Int, String or
 * Boolean) instead of the built-in one. So the decoding rules for every field live in those
 * serializer objects, not here.
 */
@Serializable
data class OrganizationUnitView(
    @Serializable(with = FlexibleIntSerializer::class) val id: Int? = null,
    @Serializable(with = FlexibleIntSerializer::class) val organizationId: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class) val name: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val unitType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val unitCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val tillNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val paybillNumber: String? = null,
    @Serializable(with = FlexibleIntSerializer::class) val agentId: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val active: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val defaultUnit: Boolean? = null,
    @Serializable(with = FlexibleStringSerializer::class) val role: String? = null
)
