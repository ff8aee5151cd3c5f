/*
 * Forwards a nearby-agent refresh unchanged to agentWithdrawalRefreshNearbyAgents, passing every
 * argument by name.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.AgentDirectoryEntryView
import com.garleza.superapp.preferences.RecentAgentPreferenceItem

/**
 * Returns whatever the delegate returns. The loading, error and result holders are the caller's
 * own MutableState objects, so any value the delegate writes into them shows up in the caller's
 * composition.
 */
internal suspend fun agentWithdrawalNearbyRefresh(
    context: Context,
    recentAgents: List<RecentAgentPreferenceItem>,
    nearbyAgentsLoading: MutableState<Boolean>,
    nearbyAgentsError: MutableState<String?>,
    loadNearbyAgents: suspend (latitude: Double, longitude: Double) -> List<AgentDirectoryEntryView>,
    nearbyAgents: MutableState<List<AgentDirectoryEntryView>>,
) = agentWithdrawalRefreshNearbyAgents(
    context = context,
    recentAgents = recentAgents,
    nearbyAgentsLoading = nearbyAgentsLoading,
    nearbyAgentsError = nearbyAgentsError,
    loadNearbyAgents = loadNearbyAgents,
    nearbyAgents = nearbyAgents,
)
