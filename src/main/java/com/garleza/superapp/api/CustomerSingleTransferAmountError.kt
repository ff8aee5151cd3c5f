/*
 * Reasons a single-transfer amount fails validation: missing, invalid, below minimum or above
 * maximum.
 */
package com.garleza.superapp.api

enum class CustomerSingleTransferAmountError {
    REQUIRED,
    INVALID,
    BELOW_MINIMUM,
    ABOVE_MAXIMUM,
}
