/*
 * Biometric key handler that does nothing when no callback was supplied.
 */
package com.garleza.superapp.ui.screens

internal class PinPadBiometricAction(
    private val onBiometric: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        onBiometric?.invoke()
    }
}
