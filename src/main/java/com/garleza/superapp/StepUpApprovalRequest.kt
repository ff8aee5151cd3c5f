/*
 * Queues a sensitive action for step-up approval by storing its prompt and approval callback, and
 * clears any earlier step-up error.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState

class StepUpApprovalRequest(
    private val pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
    private val stepUpError: MutableState<String?>,
) : (String, () -> Unit) -> Unit {
    override fun invoke(prompt: String, onApproved: () -> Unit) {
        // A second request made before approval replaces the first, and the first callback is
        // dropped.
        pendingSensitiveAction.value = PendingSensitiveAction(prompt = prompt, onApproved = onApproved)
        stepUpError.value = null
    }
}
