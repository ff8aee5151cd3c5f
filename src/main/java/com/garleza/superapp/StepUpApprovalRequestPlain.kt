/*
 * Builds the same pending step-up request as StepUpApprovalRequest, except that it is marked with
 * allowBiometric = false.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState

class StepUpApprovalRequestPlain(
    private val pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
    private val stepUpError: MutableState<String?>,
) : (String, () -> Unit) -> Unit {
    override fun invoke(prompt: String, onApproved: () -> Unit) {
        pendingSensitiveAction.value = PendingSensitiveAction(
            prompt = prompt,
            onApproved = onApproved,
            allowBiometric = false,
        )
        // This clears any failure message left from an earlier attempt, so it is not kept
        // alongside the new prompt.
        stepUpError.value = null
    }
}
