/*
 * Serializable holder of three separate base URLs, one per backend.
 */
package com.garleza.shared.miniapps

import kotlinx.serialization.Serializable

@Serializable
data class ApiEnvironment(
    val coreBaseUrl: String,
    val authBaseUrl: String,
    val miniAppsBaseUrl: String,
)
