/*
 * Describes one saved favorite with a type tag and an optional detail.
 */
package com.garleza.superapp.customer

data class DashboardFavorite(
    val id: String,
    val type: DashboardFavoriteType,
    val label: String,
    val detail: String? = null
)
