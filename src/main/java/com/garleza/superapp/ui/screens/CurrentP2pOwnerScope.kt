package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.idempotency.lengthPrefixedFingerprint

/**
 * Whose payment a stored idempotency key belongs to: the API host, the signed-in user and the
 * wallet the dashboard shows now.
 */
internal fun currentP2pOwnerScope(
    apiBaseUrl: String,
    userIdentifier: String,
    dashboardState: MutableState<CustomerDashboard?>,
): String = lengthPrefixedFingerprint(
    "P2P_OWNER",
    apiBaseUrl.trim(),
    userIdentifier.trim(),
    dashboardState.value?.wallet?.id?.trim().orEmpty(),
)
