/*
 * Models one organization payout item for kotlinx.serialization, with each field an optional
 * string decoded through FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so input lacking a key still decodes and leaves that property
 * null; amount is kept as a string rather than a number.
 */
@Serializable
data class OrganizationPayoutItemView(
    @Serializable(with = FlexibleStringSerializer::class)
    val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val recipientName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val recipientPhone: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val reference: String? = null
)
