/*
 * Suspends while the activity's repository supplies an access token, which may be null.
 */
package com.garleza.superapp

suspend fun fetchFreshAccessToken(activity: MainActivity): String? {
        return activity.repo.freshAccessToken()
    }
