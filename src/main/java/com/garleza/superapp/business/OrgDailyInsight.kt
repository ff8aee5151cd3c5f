/*
 * Holds one day's transaction totals, split into collections and payouts by count and volume.
 */
package com.garleza.superapp.business

import java.math.BigDecimal

data class OrgDailyInsight(
    val transactionCount: Int,
    val totalVolume: BigDecimal,
    val collectionsCount: Int,
    val payoutsCount: Int,
    val collectionsVolume: BigDecimal,
    val payoutsVolume: BigDecimal,
    val currency: String?
)
