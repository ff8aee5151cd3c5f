/*
 * Carries one contribution record for display, decoded with kotlinx.serialization; all seven
 * properties are nullable strings that default to null, so keys absent from the input decode
 * without error.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property goes through FlexibleStringSerializer, and amount and createdAt stay strings, so
 * callers must parse and null-check them before doing arithmetic or comparing dates.
 */
@Serializable
data class GroupWalletContributionView(
    @Serializable(with = FlexibleStringSerializer::class)
    val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val contributorName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val note: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val receiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val createdAt: String? = null
)
