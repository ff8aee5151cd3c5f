/*
 * Holds one keyed, labelled balance whose amount is text and whose currency is optional.
 */
package com.garleza.superapp.customer

data class DashboardBalanceItem(
    val key: String,
    val label: String,
    val amount: String,
    val currency: String? = null,
)
