/*
 * Holds one group wallet decoded with kotlinx.serialization: its scalar fields go through
 * FlexibleStringSerializer into nullable strings, and its members and contributions come as nested
 * lists of view objects.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload that leaves out any key still decodes and that
 * field stays null.
 */
@Serializable
data class GroupWalletView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val name: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val description: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val balance: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val members: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val goal: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val role: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
    val memberList: List<GroupWalletMemberView>? = null,
    val contributions: List<GroupWalletContributionView>? = null,
)
