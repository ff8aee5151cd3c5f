/*
 * Serializable recent-agent record; MSISDN and last-use time default to null when absent.
 */
package com.garleza.superapp.preferences

import kotlinx.serialization.Serializable

@Serializable
data class RecentAgentPreferenceItem(
    val agentIdentifier: String,
    val agentName: String,
    val agentMsisdn: String? = null,
    val lastUsedAt: String? = null,
)
