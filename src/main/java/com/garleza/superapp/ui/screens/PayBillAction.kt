/*
 * Turns a flow callback into a no-argument click handler that always requests PAY_BILL.
 */
package com.garleza.superapp.ui.screens

internal fun payBillAction(onQuickAction: (PaymentFlow) -> Unit): () -> Unit = { onQuickAction(PaymentFlow.PAY_BILL) }
