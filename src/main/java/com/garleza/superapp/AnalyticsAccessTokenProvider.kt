package com.garleza.superapp

/** Supplies a fresh access token for analytics requests. */
internal class AnalyticsAccessTokenProvider(
    private val activity: MainActivity,
) : suspend () -> String? {
    /**
     * Nothing is cached here; every call asks repo again, and a null token is passed through.
     */
    override suspend fun invoke(): String? = activity.repo.freshAccessToken()
}
