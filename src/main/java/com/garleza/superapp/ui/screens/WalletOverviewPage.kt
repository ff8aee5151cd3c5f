/*
 * Carries one page's identifier, display strings and a primary flag.
 */
package com.garleza.superapp.ui.screens

internal data class WalletOverviewPage(
    val id: String,
    val title: String,
    val amount: String,
    val detail: String,
    val badge: String,
    val isPrimary: Boolean,
)
