/*
 * Turns a profile image reference into a small JPEG data URI and saves it in
 * AppUiPreferencesStore. It resolves the reference with resolveAuthenticatedProfileImageUrl,
 * downloads and decodes it on the IO dispatcher, scales it so its longest side is at most 240 px,
 * compresses it and Base64-encodes it. A blank or unresolvable reference clears the stored
 * snapshot, and an inline data URI is stored without downloading. A failed download or decode is
 * logged and leaves the previous snapshot in place.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import com.garleza.superapp.preferences.AppUiPreferencesStore
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val PROFILE_IMAGE_CACHE_TAG = "ProfileImageCache"
/**
 * Limit for the longer side of the stored snapshot; images already within it keep their size.
 */
private const val PROFILE_IMAGE_CACHE_SIZE_PX = 240
/**
 * JPEG quality on Bitmap.compress's 0–100 scale.
 */
private const val PROFILE_IMAGE_CACHE_QUALITY = 82

suspend fun cacheProfileImageSnapshot(
    context: Context,
    imageUrl: String?,
    apiBaseUrl: String?,
    accessTokenProvider: suspend () -> String? = { null }
) {
    val store = AppUiPreferencesStore(context)
    val trimmed = imageUrl?.trim().orEmpty()
    // Clearing the store here means a removed profile picture also drops the old cached snapshot.
    if (trimmed.isBlank()) {
        store.writeProfileImageDataUri(null)
        return
    }

    val resolvedUrl = resolveAuthenticatedProfileImageUrl(trimmed, apiBaseUrl)
    if (resolvedUrl.isNullOrBlank()) {
        store.writeProfileImageDataUri(null)
        return
    }

    // The resolver returns data URIs unchanged, so these can be stored as they are.
    if (resolvedUrl.startsWith("data:image", ignoreCase = true)) {
        store.writeProfileImageDataUri(resolvedUrl)
        return
    }

    val dataUri = withContext(Dispatchers.IO) {
        runCatching {
            // The bearer token is sent only when the image shares the API origin. A provider that
            // throws gives no header instead of aborting the download.
            val accessToken = if (shouldAttachAuthenticatedImageBearer(resolvedUrl, apiBaseUrl)) {
                runCatching { accessTokenProvider() }.getOrNull()
            } else {
                null
            }
            val connection = (URL(resolvedUrl).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000
                readTimeout = 10_000
                instanceFollowRedirects = true
                doInput = true
                if (!accessToken.isNullOrBlank()) {
                    setRequestProperty("Authorization", "Bearer $accessToken")
                }
            }
            // decodeStream yields null for an undecodable body. The block then returns null, so
            // nothing is written.
            val bitmap = connection.inputStream.use(BitmapFactory::decodeStream) ?: return@runCatching null
            compressProfileImageSnapshot(bitmap)
        }.onFailure { error ->
            Log.w(PROFILE_IMAGE_CACHE_TAG, "Failed to cache profile image snapshot: ${error.message}", error)
        }.getOrNull()
    }

    // Unlike blank input, a failed fetch keeps the previously stored snapshot instead of clearing
    // it.
    if (!dataUri.isNullOrBlank()) {
        store.writeProfileImageDataUri(dataUri)
    }
}

/**
 * Returns null when Bitmap.compress reports failure.
 */
private fun compressProfileImageSnapshot(source: Bitmap): String? {
    val scaled = scaleBitmap(source, PROFILE_IMAGE_CACHE_SIZE_PX)
    return ByteArrayOutputStream().use { bytes ->
        val ok = scaled.compress(Bitmap.CompressFormat.JPEG, PROFILE_IMAGE_CACHE_QUALITY, bytes)
        if (!ok) return@use null
        val encoded = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
        "data:image/jpeg;base64,$encoded"
    }
}

private fun scaleBitmap(source: Bitmap, maxSize: Int): Bitmap {
    val width = source.width
    val height = source.height
    if (width <= 0 || height <= 0) return source
    val largest = maxOf(width, height)
    if (largest <= maxSize) return source
    // For example, 960x480 gives scale 0.25, so the result is 240x120.
    val scale = maxSize.toFloat() / largest.toFloat()
    // The floor of 1 keeps very thin images valid. For example, 2000x3 scales to 240x0, and the 0
    // becomes 1.
    val nextWidth = (width * scale).toInt().coerceAtLeast(1)
    val nextHeight = (height * scale).toInt().coerceAtLeast(1)
    return Bitmap.createScaledBitmap(source, nextWidth, nextHeight, true)
}
