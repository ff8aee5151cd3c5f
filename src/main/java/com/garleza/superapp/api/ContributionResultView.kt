/*
 * A serializable holder for an optional campaign ID and receipt number.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so JSON missing either key still decodes.
 */
@Serializable
data class ContributionResultView(
    @Serializable(with = FlexibleStringSerializer::class)
    val campaignId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val receiptNumber: String? = null
)
