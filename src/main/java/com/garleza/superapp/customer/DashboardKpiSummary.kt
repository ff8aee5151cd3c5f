/*
 * Holds balance and money-flow figures as strings that default to "0", plus an optional currency
 * and date range.
 */
package com.garleza.superapp.customer

data class DashboardKpiSummary(
    val availableBalance: String = "0",
    val moneyIn: String = "0",
    val moneyOut: String = "0",
    val netFlow: String = "0",
    val currency: String? = null,
    val fromDate: String? = null,
    val toDate: String? = null
)
