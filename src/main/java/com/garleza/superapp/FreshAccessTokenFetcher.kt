package com.garleza.superapp

/** Fetches a fresh access token from the activity's auth repository. */
internal class FreshAccessTokenFetcher(
    private val activity: MainActivity,
) {
    /**
     * The result is nullable, so callers must handle a null token rather than assume a session.
     */
    suspend operator fun invoke(): String? = activity.repo.freshAccessToken()
}
