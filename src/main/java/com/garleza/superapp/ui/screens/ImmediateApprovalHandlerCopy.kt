/*
 * Runs the approval callback synchronously on every call and never reads its string argument.
 */
package com.garleza.superapp.ui.screens

    private object ImmediateApprovalHandlerCopy : (String, () -> Unit) -> Unit {
        override fun invoke(
            unused: String,
            onApproved: () -> Unit,
        ) {
            onApproved()
        }
    }
