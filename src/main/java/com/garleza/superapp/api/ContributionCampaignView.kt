/*
 * Describes a contribution campaign as a serializable record: each scalar field is read through
 * FlexibleStringSerializer into a nullable String, and recentContributions is decoded as a list of
 * GroupWalletContributionView items.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload missing any key still decodes; amounts and dates
 * stay strings, so callers must parse them.
 */
@Serializable
data class ContributionCampaignView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val title: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val description: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val targetAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val balance: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val startsAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val endsAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
    val recentContributions: List<GroupWalletContributionView>? = null
)
