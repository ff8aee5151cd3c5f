package com.garleza.superapp.ui.screens

import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads a profile image for display: a data: URI is decoded in place, anything else is resolved
 * like the cached snapshot and downloaded, with the bearer token only for the API's own origin.
 * Gives null until the image is ready, and stays null when it cannot be had.
 */
@Composable
fun rememberRemoteImageBitmap(
    source: String?,
    apiBaseUrl: String?,
    tokenProvider: suspend () -> String?
): ImageBitmap? {
    val image by produceState<ImageBitmap?>(null, source, apiBaseUrl) {
        value = null
        val resolvedUrl = source?.let { resolveAuthenticatedProfileImageUrl(it, apiBaseUrl) } ?: return@produceState
        value = withContext(Dispatchers.IO) {
            runCatching {
                val bytes = if (resolvedUrl.startsWith("data:image", ignoreCase = true)) {
                    Base64.decode(resolvedUrl.substringAfter(','), Base64.DEFAULT)
                } else {
                    val accessToken = if (shouldAttachAuthenticatedImageBearer(resolvedUrl, apiBaseUrl)) {
                        runCatching { tokenProvider() }.getOrNull()
                    } else {
                        null
                    }
                    val connection = (URL(resolvedUrl).openConnection() as HttpURLConnection).apply {
                        connectTimeout = 10_000
                        readTimeout = 10_000
                        if (!accessToken.isNullOrBlank()) {
                            setRequestProperty("Authorization", "Bearer $accessToken")
                        }
                    }
                    connection.inputStream.use { it.readBytes() }
                }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            }.onFailure { error ->
                Log.w("RemoteImageBitmap", "Failed to load profile image: ${error.message}")
            }.getOrNull()
        }
    }
    return image
}
