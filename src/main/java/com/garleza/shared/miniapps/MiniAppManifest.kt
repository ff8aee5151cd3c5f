/*
 * Holds a mini app's serializable description: identity, version, entry URL, hosts and
 * capabilities.
 */
package com.garleza.shared.miniapps

import kotlinx.serialization.Serializable

/**
 * Fields left out when decoding take these defaults.
 */
@Serializable
data class MiniAppManifest(
    val miniAppId: String,
    val displayName: String,
    val version: String,
    val jsApiVersion: Int = 1,
    val runtime: MiniAppRuntime = MiniAppRuntime.WEB,
    val entryUrl: String,
    val allowedHosts: List<String> = emptyList(),
    val capabilities: List<MiniAppCapability> = emptyList(),
    val support: MiniAppSupport? = null,
)
