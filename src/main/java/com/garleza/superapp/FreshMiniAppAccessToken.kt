/*
 * Extension that gets a fresh access token for mini-apps from the activity's repository.
 */
package com.garleza.superapp

internal suspend fun MainActivity.freshMiniAppAccessToken(): String = repo.freshAccessToken()
