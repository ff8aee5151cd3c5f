/*
 * Pairs a favorite's label with a preset amount and payment flow.
 */
package com.garleza.superapp.ui.screens

import java.math.BigDecimal

internal data class FavoriteContact(
    val label: String,
    val amount: BigDecimal,
    val flow: PaymentFlow
)
