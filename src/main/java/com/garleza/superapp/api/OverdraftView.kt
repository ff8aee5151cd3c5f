/*
 * Holds one overdraft account's state as decoded by kotlinx.serialization: identifiers, product,
 * status, currency, limit and outstanding amounts, dueAt, and a nested pricing plan. Every
 * property is nullable with a null default, so a payload lacking any key still decodes, and
 * callers must handle null for each value.
 */
package com.garleza.superapp.api

/**
 * All twelve String properties go through FlexibleStringSerializer, so amounts such as
 * approvedLimit are held as strings, not numbers, and parsing is left to callers. Only pricingPlan
 * uses the serializer of its own type, OverdraftPricingPlanView.
 */
@kotlinx.serialization.Serializable
data class OverdraftView(
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class)
    val accountId: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class)
    val productId: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class)
    val productName: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class)
    val status: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class)
    val approvedLimit: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class)
    val availableLimit: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class)
    val utilizedAmount: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class)
    val outstandingPrincipal: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class)
    val outstandingFees: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class)
    val outstandingInterest: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class)
    val dueAt: String? = null,
    val pricingPlan: OverdraftPricingPlanView? = null
)
