/*
 * Outcome of a single-transfer amount check: a nullable amount, a validity flag and an optional
 * error.
 */
package com.garleza.superapp.api

import java.math.BigDecimal

data class CustomerSingleTransferAmountValidation(
    val amount: BigDecimal?,
    val valid: Boolean,
    val error: CustomerSingleTransferAmountError?,
)
