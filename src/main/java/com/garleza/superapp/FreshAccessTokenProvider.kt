/*
 * Suspend callback that returns a fresh access token from the activity's repo.
 */
package com.garleza.superapp

class FreshAccessTokenProvider(
    private val activity: MainActivity,
) : suspend () -> String {
    override suspend fun invoke(): String = activity.repo.freshAccessToken()
}
