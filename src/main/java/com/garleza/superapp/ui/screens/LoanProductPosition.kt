/*
 * Holds a loan product's key, name, optional offer and list of customer loans.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.CustomerLoanView
import com.garleza.superapp.api.LoanOfferView

internal data class LoanProductPosition(
    val key: String,
    val name: String,
    val offer: LoanOfferView?,
    val loans: List<CustomerLoanView>,
)
