/*
 * Yields the initial token by returning whatever loadBearerToken supplies, unchanged.
 */
package com.garleza.superapp.api

internal suspend fun CoreApiClient.initialTokenBlock(): String {
    return loadBearerToken()
}
