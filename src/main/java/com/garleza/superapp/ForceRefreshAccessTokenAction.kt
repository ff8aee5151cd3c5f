/*
 * Suspending callback that asks the activity's repo to force an access token refresh.
 */
package com.garleza.superapp

class ForceRefreshAccessTokenAction(
    private val activity: MainActivity,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        activity.repo.forceRefreshAccessToken()
    }
}
