package com.garleza.superapp

/**
 * Default afterTransition callback; invoking it does nothing.
 */
internal object LogoutCurrentSessionNoOp : () -> Unit {
    override fun invoke() = Unit
}
