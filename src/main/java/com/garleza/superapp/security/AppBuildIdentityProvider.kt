/*
 * Supplies the build identity, substituting "unknown" when the SHA text is blank after trimming.
 */
package com.garleza.superapp.security

object AppBuildIdentityProvider {
    fun current(): AppBuildIdentity = AppBuildIdentity(
        versionName = "0.1.1",
        versionCode = 2,
        buildSha = "2be758b8e736".trim().ifBlank { "unknown" },
    )
}
