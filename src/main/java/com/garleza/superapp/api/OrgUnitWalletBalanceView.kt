/*
 * Carries one unit's wallet balance record, decoded by kotlinx.serialization through per-field
 * custom serializers.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload missing any key still decodes; balance is kept as
 * a String, not a number.
 */
@Serializable
data class OrgUnitWalletBalanceView(
    @Serializable(with = FlexibleIntSerializer::class) val unitId: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class) val unitName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val unitType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val tillNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val balance: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
)
