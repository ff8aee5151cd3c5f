package com.garleza.superapp

/**
 * A () -> Unit that ignores every call and has no side effects.
 */
private object LogoutCurrentSessionNoOp : () -> Unit {
    override fun invoke() = Unit
}
