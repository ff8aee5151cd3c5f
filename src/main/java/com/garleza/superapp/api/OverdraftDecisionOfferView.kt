/*
 * Holds one overdraft offer decoded by kotlinx.serialization: every field defaults to null when
 * its key is absent, text fields go through FlexibleStringSerializer, and pricingPlan decodes as a
 * nested object.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Limits stay strings, so callers must parse them before comparing or doing arithmetic.
 */
@Serializable
data class OverdraftDecisionOfferView(
    @Serializable(with = FlexibleStringSerializer::class)
    val productName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val approvedLimit: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val availableLimit: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val disclosureText: String? = null,
    val pricingPlan: OverdraftPricingPlanView? = null,
)
