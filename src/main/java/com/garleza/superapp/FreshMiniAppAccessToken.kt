package com.garleza.superapp

/**
 * Suspends until repo yields a token; any exception reaches the caller.
 */
private suspend fun MainActivity.freshMiniAppAccessToken(): String = repo.freshAccessToken()
