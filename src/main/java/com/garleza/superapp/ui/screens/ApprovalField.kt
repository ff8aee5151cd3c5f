/*
 * One value to verify with its expected answer; revealExpected defaults to true.
 */
package com.garleza.superapp.ui.screens

internal data class ApprovalField(
    val label: String,
    val expectedValue: String,
    val inputLabel: String? = null,
    val revealExpected: Boolean = true
)
