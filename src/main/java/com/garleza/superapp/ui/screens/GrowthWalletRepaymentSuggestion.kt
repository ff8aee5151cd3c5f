/*
 * A labelled repayment amount, kept as a BigDecimal for exact decimals.
 */
package com.garleza.superapp.ui.screens

import java.math.BigDecimal

internal data class GrowthWalletRepaymentSuggestion(
    val label: String,
    val amount: BigDecimal
)
