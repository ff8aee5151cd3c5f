/*
 * Two repayment choices, partial or full, each with its display label.
 */
package com.garleza.superapp.ui.screens

internal enum class LoanRepaymentMode(val label: String) {
    PARTIAL("Partial repayment"),
    FULL("Full repayment"),
}
