/*
 * Approves at once: it ignores the message and runs onApproved synchronously, exactly once per
 * call.
 */
package com.garleza.superapp.ui.screens

import kotlin.jvm.internal.Lambda

internal object AppShellLambda15 : Lambda<Unit>(2), (String, () -> Unit) -> Unit {
    override fun invoke(continueMessage: String, onApproved: () -> Unit) {
        onApproved()
    }
}
