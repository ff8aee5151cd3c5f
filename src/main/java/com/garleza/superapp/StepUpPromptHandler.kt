/*
 * Records a pending sensitive action, made of a prompt and its approval callback, and clears any
 * earlier step-up error so the new prompt starts clean.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState

private class StepUpPromptHandler(
    private val pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
    private val stepUpError: MutableState<String?>,
) : (String, () -> Unit) -> Unit {
    override fun invoke(prompt: String, onApproved: () -> Unit) {
        setPendingSensitiveAction(pendingSensitiveAction, PendingSensitiveAction(prompt = prompt, onApproved = onApproved))
        setStepUpError(stepUpError, null)
    }
}
