package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/** The answer to a group-wallet contribution; absent keys decode as null. */
@Serializable
data class GroupWalletContributionResultView(
    @Serializable(with = FlexibleStringSerializer::class) val walletId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val receiptNumber: String? = null,
)
