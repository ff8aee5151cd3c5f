/*
 * Pairs a reversal reason code with the label shown for it.
 */
package com.garleza.superapp.ui.screens

internal data class ReversalReasonOption(
    val code: String,
    val label: String,
)
