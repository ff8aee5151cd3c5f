/*
 * Wraps clearing of a customer receipt selection as a no-argument callback. It holds the resume
 * callback and three state holders, so a caller can pass one function object instead of a lambda
 * that captures them.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.TransactionView

    internal class ClearCustomerReceiptSelectionAction(
        private val onResumeStateConsumed: () -> Unit,
        private val selectedTransactionState: MutableState<TransactionView?>,
        private val resumeTransactionReferenceState: MutableState<String?>,
        private val pendingReceiptReferenceState: MutableState<String?>,
    ) : () -> Unit {
        override fun invoke() {
            // Every invocation forwards the same four captured objects unchanged.
            clearCustomerReceiptSelection(
                onResumeStateConsumed = onResumeStateConsumed,
                selectedTransactionState = selectedTransactionState,
                resumeTransactionReferenceState = resumeTransactionReferenceState,
                pendingReceiptReferenceState = pendingReceiptReferenceState,
            )
        }
    }
