/*
 * Holds a prompt and an approval callback; biometric approval is allowed unless set false.
 */
package com.garleza.superapp

data class PendingSensitiveAction(
    val prompt: String,
    val onApproved: () -> Unit,
    val allowBiometric: Boolean = true,
)
