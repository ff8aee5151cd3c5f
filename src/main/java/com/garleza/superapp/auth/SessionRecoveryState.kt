/*
 * Lists the three states a session can be in during recovery.
 */
package com.garleza.superapp.auth

enum class SessionRecoveryState {
    ACTIVE,
    RECOVERABLE_FAILURE,
    SIGN_IN_REQUIRED,
}
