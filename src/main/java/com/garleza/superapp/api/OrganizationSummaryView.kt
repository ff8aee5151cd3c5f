package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * An organization as the directory and /organizations/me list it. Every field but
 * canReceivePayments may be absent and decodes as null.
 */
@Serializable
data class OrganizationSummaryView(
    @Serializable(with = FlexibleIntSerializer::class) val id: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class) val name: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val shortCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val code: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val type: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val active: Boolean? = null,
    val canReceivePayments: Boolean = false,
    @Serializable(with = FlexibleStringSerializer::class) val contactPhone: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val contactEmail: String? = null,
)
