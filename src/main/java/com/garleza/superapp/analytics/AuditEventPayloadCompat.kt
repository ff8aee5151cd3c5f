/*
 * Declares only a deprecated, member-less object that points callers to the SDK's AuditEvent.
 */
package com.garleza.superapp.analytics

@Deprecated("Use com.garleza.audit.AuditEvent from the emali2-audit-kmp SDK.", level = DeprecationLevel.WARNING)
object AuditEventPayloadCompat
