/*
 * Runs the approval callback at once, ignoring the string argument.
 */
package com.garleza.superapp.ui.screens

    private object ImmediateApprovalHandler : (String, () -> Unit) -> Unit {
        override fun invoke(unused: String, onApproved: () -> Unit) {
            onApproved()
        }
    }
