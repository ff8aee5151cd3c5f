/*
 * Holds the decoded body of an overdraft consent error; every field defaults to null, so keys
 * missing from the payload still decode.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * All five text fields go through FlexibleStringSerializer, while offer uses its own type's
 * serializer.
 */
@Serializable
data class OverdraftConsentErrorView(
    @Serializable(with = FlexibleStringSerializer::class)
    val error: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val detail: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val transactionType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val walletAvailable: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val shortfallAmount: String? = null,
    val offer: OverdraftDecisionOfferView? = null,
)
