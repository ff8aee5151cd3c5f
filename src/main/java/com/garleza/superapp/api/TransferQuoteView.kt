/*
 * Holds a transfer quote's amount, fee, total debit and currency as optional strings, each handled
 * by FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * All four fields default to null, so a quote missing some of them still decodes.
 */
@Serializable
data class TransferQuoteView(
    @Serializable(with = FlexibleStringSerializer::class)
    val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fee: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val totalDebit: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
)
