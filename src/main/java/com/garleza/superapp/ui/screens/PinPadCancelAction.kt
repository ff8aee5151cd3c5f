/*
 * Cancel key handler that just calls the supplied onCancel callback.
 */
package com.garleza.superapp.ui.screens

internal class PinPadCancelAction(
    private val onCancel: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onCancel()
    }
}
