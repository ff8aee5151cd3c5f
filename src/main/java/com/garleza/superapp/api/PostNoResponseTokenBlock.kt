/*
 * Moves the blocking POST in postNoResponseIoBlock onto Dispatchers.IO so suspending callers don't
 * block their own thread.
 */
package com.garleza.superapp.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoreApiClient.postNoResponseTokenBlock(
    url: String,
    requestJson: String,
    token: String,
    extraHeaders: Map<String, String>,
    path: String
) {
    withContext(Dispatchers.IO) {
        postNoResponseIoBlock(url, requestJson, token, extraHeaders, path)
    }
}
