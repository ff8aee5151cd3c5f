/*
 * Pairs a loan reference with the BigDecimal amount due on it.
 */
package com.garleza.superapp.ui.screens

import java.math.BigDecimal

data class LoanRepaymentTarget(
    val reference: String,
    val due: BigDecimal,
)
