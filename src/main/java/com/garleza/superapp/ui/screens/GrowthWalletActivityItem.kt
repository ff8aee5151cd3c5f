/*
 * One activity row; its timestamp, amount and currency may be null.
 */
package com.garleza.superapp.ui.screens

internal data class GrowthWalletActivityItem(
    val timestamp: String?,
    val title: String,
    val detail: String,
    val amount: String? = null,
    val currency: String? = null
)
