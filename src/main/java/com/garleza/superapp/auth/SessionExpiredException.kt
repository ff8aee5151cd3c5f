/*
 * IllegalStateException that marks an invalid session, with a user-facing default message and an
 * optional cause.
 */
package com.garleza.superapp.auth

class SessionExpiredException(
    message: String = "Your session is no longer valid. Sign in again to continue.",
    cause: Throwable? = null,
) : IllegalStateException(message, cause)
