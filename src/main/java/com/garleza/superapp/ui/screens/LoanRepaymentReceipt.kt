/*
 * Repayment result: optional receipt numbers, wallet transaction, loan reference, and amount with
 * currency as text.
 */
package com.garleza.superapp.ui.screens

data class LoanRepaymentReceipt(
    val receiptNumber: String?,
    val receiptNumbers: List<String> = emptyList(),
    val walletTxnId: String?,
    val loanRef: String?,
    val amount: String,
    val currency: String,
    val createdAt: String?,
)
