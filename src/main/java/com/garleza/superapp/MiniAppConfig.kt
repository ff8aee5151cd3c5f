/*
 * Supplies the fixed list of mini-app manifests the host offers. Each manifest pairs an id and
 * display name with an entry page, the hosts it may load and its granted capabilities. The list is
 * rebuilt on each call in declared order.
 */
package com.garleza.superapp

import com.garleza.shared.miniapps.MiniAppCapability
import com.garleza.shared.miniapps.MiniAppManifest

object MiniAppConfig {
    /**
     * Every entry is version 1.0.0, allows the same single host and grants PAYMENTS_INITIATE, so a
     * new mini-app follows the same pattern.
     */
    fun list(): List<MiniAppManifest> {
        // Each id repeats as its entryUrl path segment. allowedHosts holds bare hosts with no
        // scheme, and only the last entry omits PROFILE_READ.
        return listOf(
            MiniAppManifest(
                miniAppId = "fnb-ewallet",
                displayName = "FNB eWallet",
                version = "1.0.0",
                entryUrl = "https://miniapps.host.example/fnb-ewallet/index.html",
                allowedHosts = listOf("miniapps.host.example"),
                capabilities =
                    listOf(
                        MiniAppCapability.PAYMENTS_INITIATE,
                        MiniAppCapability.PROFILE_READ,
                    ),
            ),
            MiniAppManifest(
                miniAppId = "standard-bank-instant-money",
                displayName = "Standard Bank Instant Money",
                version = "1.0.0",
                entryUrl = "https://miniapps.host.example/standard-bank-instant-money/index.html",
                allowedHosts = listOf("miniapps.host.example"),
                capabilities =
                    listOf(
                        MiniAppCapability.PAYMENTS_INITIATE,
                        MiniAppCapability.PROFILE_READ,
                    ),
            ),
            MiniAppManifest(
                miniAppId = "eswatini-bank-emali",
                displayName = "Eswatini Bank e-Mali",
                version = "1.0.0",
                entryUrl = "https://miniapps.host.example/eswatini-bank-emali/index.html",
                allowedHosts = listOf("miniapps.host.example"),
                capabilities =
                    listOf(
                        MiniAppCapability.PAYMENTS_INITIATE,
                    ),
            ),
        )
    }
}
