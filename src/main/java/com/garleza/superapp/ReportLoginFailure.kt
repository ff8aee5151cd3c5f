/*
 * Sends a failed-login security event with the attempted identifier, the failure's message as
 * reason and the activity's login portal, against the given base URL.
 */
package com.garleza.superapp

import android.content.Context

import com.garleza.superapp.security.SecurityEventReporter

internal suspend fun reportLoginFailure(
    context: Context,
    coreBaseUrl: String?,
    identifier: String,
    failure: Throwable,
    activity: MainActivity,
) {
    SecurityEventReporter.reportFailedLogin(
        context = context,
        coreBaseUrl = coreBaseUrl,
        attemptedIdentifier = identifier,
        reason = failure.message,
        loginPortal = activity.loginSecurityPortal(),
    )
}
