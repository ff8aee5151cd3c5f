/*
 * Shifts the blocking PUT onto Dispatchers.IO and returns the value decoded by putIoBlock; its
 * exceptions reach the suspending caller unchanged.
 */
package com.garleza.superapp.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer

internal suspend fun <T> CoreApiClient.putTokenBlock(
    url: String,
    requestJson: String,
    token: String,
    extraHeaders: Map<String, String>,
    path: String,
    responseSerializer: KSerializer<T>
): T {
    return withContext(Dispatchers.IO) {
        putIoBlock(url, requestJson, token, extraHeaders, path, responseSerializer)
    }
}
