/*
 * Models one decoded directory entry that combines organization fields, unit fields, a till
 * number, a status and an active flag, all nullable.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so a JSON object missing any key still decodes; the string
 * fields use FlexibleStringSerializer and active uses FlexibleBooleanSerializer instead of the
 * built-in serializers.
 */
@Serializable
data class MerchantDirectoryItemView(
    @Serializable(with = FlexibleStringSerializer::class) val organizationId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val organizationName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val organizationShortCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val unitId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val unitName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val unitCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val tillNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val active: Boolean? = null,
)
