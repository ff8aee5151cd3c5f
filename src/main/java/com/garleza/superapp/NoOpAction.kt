package com.garleza.superapp

/**
 * A no-op action; a shared object so it is allocated exactly once.
 */
internal object NoOpAction : () -> Unit {
    /**
     * Ignores the call and returns Unit, for places that require a () -> Unit callback where
     * nothing should happen.
     */
    override fun invoke() = Unit
}
