/*
 * Holds one loan offer decoded by kotlinx.serialization, with amounts, rates and fees typed as
 * strings rather than numbers. Most scalar fields go through FlexibleStringSerializer, while
 * terms, transactionCoverage and pricingPreview use their own types' serializers.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload missing any key still decodes, and callers must
 * null-check each field before use.
 */
@Serializable
data class LoanOfferView(
    @Serializable(with = FlexibleStringSerializer::class) val productId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val offerId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val productName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val productKind: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val minAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val maxAmount: String? = null,
    val terms: List<Int>? = null,
    @Serializable(with = FlexibleStringSerializer::class) val interestRatePercent: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feeFlat: String? = null,
    val pricingPreview: LoanPricingPreviewView? = null,
    @Serializable(with = FlexibleStringSerializer::class) val tierCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val tierLabel: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val repaymentMode: String? = null,
    val transactionCoverage: List<String>? = null,
    @Serializable(with = FlexibleStringSerializer::class) val disclosureText: String? = null,
)
