/*
 * Gets a fresh token by calling the supplied retryProvider once.
 */
package com.garleza.superapp.api

internal suspend fun CoreApiClient.refreshedTokenBlock(retryProvider: suspend () -> String): String {
    return retryProvider()
}
