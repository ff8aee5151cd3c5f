/*
 * Models a loan offer response for kotlinx.serialization decoding, carrying eligibility, reasons,
 * score, tier and offers.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null; eligible, score and both tier
 * fields use custom serializers.
 */
@Serializable
data class LoanOfferResponseView(
    @Serializable(with = FlexibleBooleanSerializer::class)
    val eligible: Boolean? = null,
    val reasons: List<String>? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val score: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val tierCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val tierLabel: String? = null,
    val offers: List<LoanOfferView>? = null
)
