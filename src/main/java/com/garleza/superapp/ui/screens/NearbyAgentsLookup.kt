/*
 * Exposes the repository's nearby agent lookup as a suspend function of latitude and longitude,
 * passing both on by name so they cannot be swapped.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.AgentDirectoryEntryView
import com.garleza.superapp.customer.CustomerDashboardRepository

internal class NearbyAgentsLookup(
    private val dashboardRepository: CustomerDashboardRepository,
) : suspend (Double, Double) -> List<AgentDirectoryEntryView> {
    override suspend fun invoke(latitude: Double, longitude: Double): List<AgentDirectoryEntryView> {
        return dashboardRepository.findNearbyAgents(
            latitude = latitude,
            longitude = longitude,
        )
    }
}
