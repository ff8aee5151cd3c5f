/*
 * Serializable holder of a source unit id, a string amount, and optional destination and metadata
 * fields.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Only sourceUnitId and amount lack defaults, so decoding fails without them; any omitted field
 * becomes null.
 */
@Serializable
data class OrgUnitTransferRequest(
    val sourceUnitId: Long,
    val destinationUnitId: Long? = null,
    val destinationUnitCode: String? = null,
    val destinationTillNumber: String? = null,
    val destinationPaybillNumber: String? = null,
    val amount: String,
    val currency: String? = null,
    val reference: String? = null,
    val idempotencyKey: String? = null,
    val description: String? = null
)
