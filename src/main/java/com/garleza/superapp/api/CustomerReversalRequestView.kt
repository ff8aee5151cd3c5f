/*
 * Carries a customer's request to reverse a transaction; both original identifiers and the
 * idempotency key may be omitted, but reasonCode and narrative have no defaults and must be
 * present.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class CustomerReversalRequestView(
    @Serializable(with = FlexibleStringSerializer::class) val originalTransactionId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val originalReceiptNumber: String? = null,
    val reasonCode: String,
    val narrative: String,
    @Serializable(with = FlexibleStringSerializer::class) val idempotencyKey: String? = null,
)
