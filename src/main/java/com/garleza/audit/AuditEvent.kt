/*
 * Holds one user-interface audit event as a kotlinx-serializable value, with portal, page, device
 * and timing details and a timestamp.
 */
package com.garleza.audit

import kotlinx.serialization.Serializable

/**
 * Several defaults copy an earlier field: given only action "click" and page "home", eventType
 * becomes "click", route becomes "home", and eventId equals clientEventId.
 */
@Serializable
data class AuditEvent(
    val clientEventId: String,
    val action: String,
    val eventType: String = action,
    val resource: String = "UI",
    val portal: String,
    val channel: String,
    val page: String,
    val route: String = page,
    val component: String? = null,
    val element: String? = null,
    val actionLabel: String? = null,
    val appVersion: String,
    val language: String? = null,
    val timezone: String,
    val screen: String? = null,
    val viewport: String? = null,
    val durationMs: Long? = null,
    val device: String? = null,
    val os: String? = null,
    val metadata: String? = null,
    val timestamp: Long,
    val eventId: String = clientEventId,
    val locationConsent: Boolean = false,
)
