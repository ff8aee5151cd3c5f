/*
 * Error body that the bridge serializes for the page's reject handler.
 */
package com.garleza.superapp

import kotlinx.serialization.Serializable

@Serializable
data class BridgeError(
    val code: String,
    val message: String? = null,
)
