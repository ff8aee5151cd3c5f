package com.garleza.superapp

import com.garleza.shared.miniapps.MiniAppCapability
import com.garleza.shared.miniapps.MiniAppManifest

/**
 * This catalogue is hard-coded, so nothing in it is loaded at runtime.
 */
object MiniAppConfig {
    /**
     * Each call builds a fresh list, returned in the order written here.
     */
    fun list(): List<MiniAppManifest> {
        // Each id repeats as its entryUrl path segment. allowedOrigins holds bare hosts with no
        // scheme, and only the last entry omits PROFILE_READ.
        return listOf(
            MiniAppManifest(
                id = "fnb-ewallet",
                name = "FNB eWallet",
                version = "1.0.0",
                entryUrl = "https://miniapps.host.example/fnb-ewallet/index.html",
                allowedOrigins = listOf("miniapps.host.example"),
                requestedCapabilities =
                    listOf(
                        MiniAppCapability.PAYMENTS_INITIATE,
                        MiniAppCapability.PROFILE_READ,
                    ),
            ),
            MiniAppManifest(
                id = "standard-bank-instant-money",
                name = "Standard Bank Instant Money",
                version = "1.0.0",
                entryUrl = "https://miniapps.host.example/standard-bank-instant-money/index.html",
                allowedOrigins = listOf("miniapps.host.example"),
                requestedCapabilities =
                    listOf(
                        MiniAppCapability.PAYMENTS_INITIATE,
                        MiniAppCapability.PROFILE_READ,
                    ),
            ),
            MiniAppManifest(
                id = "eswatini-bank-emali",
                name = "Eswatini Bank e-Mali",
                version = "1.0.0",
                entryUrl = "https://miniapps.host.example/eswatini-bank-emali/index.html",
                allowedOrigins = listOf("miniapps.host.example"),
                requestedCapabilities =
                    listOf(
                        MiniAppCapability.PAYMENTS_INITIATE,
                    ),
            ),
        )
    }
}
