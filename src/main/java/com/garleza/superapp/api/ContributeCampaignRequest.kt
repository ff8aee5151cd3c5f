/*
 * Serializable payload with a required text amount and optional nullable extras.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so input JSON may omit them.
 */
@Serializable
data class ContributeCampaignRequest(
    val amount: String,
    val note: String? = null,
    val sourceWalletId: String? = null,
    val reference: String? = null,
    val pin: String? = null,
)
