/*
 * Supplies request headers built by SecurityEventReporter from the activity and its
 * loginSecurityPortal, rebuilt on every invoke.
 */
package com.garleza.superapp

import com.garleza.superapp.security.SecurityEventReporter

internal class AnalyticsAuditHeaders(
    private val activity: MainActivity,
) : () -> Map<String, String> {
    override fun invoke(): Map<String, String> =
        SecurityEventReporter.buildAuditRequestHeaders(
            activity,
            activity.loginSecurityPortal(),
        )
}
