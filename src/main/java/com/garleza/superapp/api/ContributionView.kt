/*
 * Holds one contribution record that listMyCampaignContributions reads from paged responses. Every
 * field is a nullable string that defaults to null when absent and is decoded through
 * FlexibleStringSerializer, including amount and createdAt.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class ContributionView(
    @Serializable(FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(FlexibleStringSerializer::class) val contributorName: String? = null,
    @Serializable(FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(FlexibleStringSerializer::class) val note: String? = null,
    @Serializable(FlexibleStringSerializer::class) val receiptNumber: String? = null,
    @Serializable(FlexibleStringSerializer::class) val createdAt: String? = null,
)
