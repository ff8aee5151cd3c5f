/*
 * A click callback for the nearby-agents section that feeds the shared states. With permission, it
 * sets the permission and requested flags, then launches refreshNearbyAgents on the supplied
 * scope, which receives the loading, error and result states along with the recent agents. Without
 * permission, it only starts the system request through the launcher passed in.
 */
package com.garleza.superapp.ui.screens

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.AgentDirectoryEntryView
import com.garleza.superapp.preferences.RecentAgentPreferenceItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Loads nearby agents when location access is granted, otherwise asks for it.
internal class NearbyAgentPermissionAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val hasLocationPermission: MutableState<Boolean>,
    private val requestedNearbyAgents: MutableState<Boolean>,
    private val recentAgents: List<RecentAgentPreferenceItem>,
    private val nearbyAgentsLoading: MutableState<Boolean>,
    private val nearbyAgentsError: MutableState<String?>,
    private val loadNearbyAgents: suspend (Double, Double) -> List<AgentDirectoryEntryView>,
    private val nearbyAgents: MutableState<List<AgentDirectoryEntryView>>,
) : () -> Unit {

    override fun invoke() {
        if (context.hasAnyLocationPermission()) {
            // Both flags are set before the coroutine starts, so observers see the request state
            // even while loading is still running.
            hasLocationPermission.value = true
            requestedNearbyAgents.value = true
            // The refresh suspends, so it runs on the given scope; invoke returns at once and
            // results arrive only through the mutable states.
            scope.launch {
                context.refreshNearbyAgents(
                    recentAgents = recentAgents,
                    nearbyAgentsLoading = nearbyAgentsLoading,
                    nearbyAgentsError = nearbyAgentsError,
                    loadNearbyAgents = loadNearbyAgents,
                    nearbyAgents = nearbyAgents,
                )
            }
        } else {
            // Fine and coarse are requested together in one launch, and the map of results goes to
            // the launcher's callback; nothing is loaded on this branch.
            locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            )
        }
    }
}
