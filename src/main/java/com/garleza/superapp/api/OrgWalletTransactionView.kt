/*
 * Describes one wallet transaction record decoded by kotlinx.serialization, keeping every field,
 * including the amount and the timestamp, as a nullable string.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key missing from the input decodes to null instead of
 * failing, and each value goes through FlexibleStringSerializer rather than the plain string
 * serializer.
 */
@Serializable
data class OrgWalletTransactionView(
    @Serializable(with = FlexibleStringSerializer::class)
    val transactionId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val type: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val direction: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val counterparty: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val reference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val createdAt: String? = null,
)
