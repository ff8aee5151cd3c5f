/*
 * Builds client identification for requests from a version name, version code and build SHA.
 */
package com.garleza.superapp.security

data class AppBuildIdentity(
    val versionName: String,
    val versionCode: Int,
    val buildSha: String,
) {
    fun userAgent(androidRelease: String): String =
        "Emali2/$versionName (build $versionCode; sha $buildSha) Android/$androidRelease"

    /**
     * Insertion-ordered map, so the headers keep this order; the user agent reuses the same
     * version fields.
     */
    fun auditHeaders(portal: String, androidRelease: String): Map<String, String> = linkedMapOf(
        "User-Agent" to userAgent(androidRelease),
        "X-Emali2-Portal" to portal,
        "X-Emali2-App-Version" to versionName,
        "X-Emali2-App-Build" to versionCode.toString(),
        "X-Emali2-Build-Sha" to buildSha,
    )
}
