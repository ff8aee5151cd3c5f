/*
 * Holds one kotlinx.serialization record whose eight fields are all nullable and default to null,
 * so keys missing from the input decode as null instead of failing.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * The two Int fields use FlexibleIntSerializer and the six String fields use
 * FlexibleStringSerializer in place of the default serializers.
 */
@Serializable
data class OrgUnitTransferDestinationView(
    @Serializable(with = FlexibleIntSerializer::class) val unitId: Int? = null,
    @Serializable(with = FlexibleIntSerializer::class) val organizationId: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class) val unitName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val unitType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val unitCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val agentCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val tillNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val paybillNumber: String? = null,
)
