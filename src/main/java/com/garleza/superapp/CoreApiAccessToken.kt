package com.garleza.superapp

/**
 * Fetches a fresh access token from the session repository.
 */
internal suspend fun MainActivity.coreApiAccessToken(): String? = repo.freshAccessToken()
