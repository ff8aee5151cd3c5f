/*
 * Holds one organization unit assignment for kotlinx serialization, with every field nullable and
 * each decoded by its own custom serializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input without a given key still decodes.
 */
@Serializable
data class OrganizationUnitAssignmentView(
    @Serializable(with = FlexibleIntSerializer::class)
    val organizationUnitId: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val organizationUnitName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val role: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val active: Boolean? = null
)
