package com.garleza.superapp

/**
 * Thin wrapper over the activity's repo: each call forces a refresh; a failure reaches the caller.
 */
internal class ForceRefreshAccessToken(
    private val activity: MainActivity
) {
    suspend operator fun invoke(): String = activity.repo.forceRefreshAccessToken()
}
