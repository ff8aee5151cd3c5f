/*
 * Holds one upcoming item: only id and title are required, and every other field is a nullable
 * string that defaults to null.
 */
package com.garleza.superapp.customer

data class DashboardUpcomingObligation(
    val id: String,
    val title: String,
    val detail: String? = null,
    val amount: String? = null,
    val currency: String? = null,
    val dueAt: String? = null,
    val status: String? = null
)
