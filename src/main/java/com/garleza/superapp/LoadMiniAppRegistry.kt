/*
 * Replaces the shared list of available mini-apps with manifests fetched by the API client, but
 * only while the user is logged in.
 */
package com.garleza.superapp

import android.util.Log
import androidx.compose.runtime.MutableState
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.miniapps.MiniAppsApiClient

suspend fun loadMiniAppRegistry(
    isLoggedInState: MutableState<Boolean>,
    client: MiniAppsApiClient,
    availableMiniApps: MutableState<List<MiniAppManifest>>,
) {
    if (!isLoggedInState.value) return
    // On any failure the existing list stays as it was and only a warning is logged.
    runCatching {
        client.fetchManifests()
    }.onSuccess { manifests ->
        availableMiniApps.value = manifests
    }.onFailure { throwable ->
        Log.w("MainActivity", "Failed to load mini-app registry; using fallback list", throwable)
    }
}
