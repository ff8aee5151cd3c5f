/*
 * Provides a shared callback for slots that need a () -> Unit.
 */
package com.garleza.superapp.ui.screens

/**
 * Calling it has no effect.
 */
val loanNoOpAction: () -> Unit = {}
