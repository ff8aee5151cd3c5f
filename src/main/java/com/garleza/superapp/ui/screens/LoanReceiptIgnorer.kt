/*
 * Provides a receipt callback that accepts a LoanRepaymentReceipt.
 */
package com.garleza.superapp.ui.screens

/**
 * The receipt is discarded, and nothing else happens.
 */
val loanReceiptIgnorer: (LoanRepaymentReceipt) -> Unit = {}
