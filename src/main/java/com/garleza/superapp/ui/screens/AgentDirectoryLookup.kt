/*
 * Wraps the repository's agent directory search as a suspend function object, so a screen can take
 * the search as a plain lambda.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.AgentDirectoryEntryView
import com.garleza.superapp.customer.CustomerDashboardRepository

internal class AgentDirectoryLookup(
    private val dashboardRepository: CustomerDashboardRepository,
) : suspend (String) -> List<AgentDirectoryEntryView> {
    override suspend fun invoke(query: String): List<AgentDirectoryEntryView> {
        return dashboardRepository.searchAgentDirectory(query)
    }
}
