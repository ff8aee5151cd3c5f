/*
 * Loads the services snapshot from the repository into the given state, or records an error
 * message, then clears loading.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.business.BusinessServicesSnapshot

internal suspend fun refreshServicesSnapshot(
    repository: BusinessDashboardRepository,
    snapshot: MutableState<BusinessServicesSnapshot?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    runCatching {
        repository.loadServicesSnapshot()
    }.onSuccess {
        snapshot.value = it
    }.onFailure {
        // On failure, snapshot keeps its earlier value, and a successful load does not clear an
        // earlier error.
        error.value = it.message ?: "Unable to load live organization modules."
    }
    loading.value = false
}
