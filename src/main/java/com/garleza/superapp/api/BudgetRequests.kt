package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/** A new budget; limitAmount is sent as the text given. */
@Serializable
data class CreateBudgetRequest(
    val category: String,
    val limitAmount: String,
    val period: String? = null,
    val icon: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val walletId: String? = null,
)

/** Budget fields to change; null fields are left out of the body. */
@Serializable
data class UpdateBudgetRequest(
    val category: String? = null,
    val limitAmount: String? = null,
    val period: String? = null,
    val icon: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val walletId: String? = null,
    val active: Boolean? = null,
)
