package com.garleza.superapp

/**
 * Thin wrapper over the activity's repo; a null token passes straight through to the caller.
 */
internal class ForceRefreshAccessToken(
    private val activity: MainActivity
) {
    suspend operator fun invoke(): String? = activity.repo.forceRefreshAccessToken()
}
