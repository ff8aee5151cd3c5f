/*
 * Holds a decoded merchant resolve response in one serializable data class. Every property has a
 * default, so a payload missing any key still decodes: absent text fields become null and absent
 * candidates an empty list.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each text field goes through FlexibleStringSerializer instead of the default String serializer.
 * match holds at most one MerchantDirectoryItemView, while candidates holds any number.
 */
@Serializable
data class MerchantResolveView(
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val resolutionStatus: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val tillNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val unitCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val organizationShortCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val merchantName: String? = null,
    val match: MerchantDirectoryItemView? = null,
    val candidates: List<MerchantDirectoryItemView> = emptyList(),
    @Serializable(with = FlexibleStringSerializer::class) val message: String? = null
)
