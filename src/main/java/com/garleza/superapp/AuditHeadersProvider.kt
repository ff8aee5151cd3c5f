/*
 * Builds audit request headers from the activity and its login security portal each time it is
 * invoked.
 */
package com.garleza.superapp

import com.garleza.superapp.security.SecurityEventReporter

internal class AuditHeadersProvider(
    private val activity: MainActivity
) {
    operator fun invoke(): Map<String, String> =
            SecurityEventReporter.buildAuditRequestHeaders(activity, activity.loginSecurityPortal())
}
