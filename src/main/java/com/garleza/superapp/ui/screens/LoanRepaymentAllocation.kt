/*
 * Pairs a loan reference with the BigDecimal amount assigned to it.
 */
package com.garleza.superapp.ui.screens

import java.math.BigDecimal

data class LoanRepaymentAllocation(
    val reference: String,
    val amount: BigDecimal,
)
