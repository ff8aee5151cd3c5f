/*
 * Describes a settlement batch as a kotlinx.serialization data class, with every property kept as
 * a nullable String that is read and written through FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so a key missing from the input decodes to null instead of
 * failing. Counts, amounts and timestamps such as totalItems, totalNetPayable and createdAt stay
 * strings, so callers must parse them themselves.
 */
@Serializable
data class OrganizationSettlementBatchView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val batchNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val batchReference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val periodStart: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val periodEnd: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalItems: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalNetPayable: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdBy: String? = null,
)
