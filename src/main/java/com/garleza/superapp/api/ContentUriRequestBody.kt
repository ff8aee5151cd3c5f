/*
 * Adapts a resolver and uri to OkHttp, opening a new stream on every writeTo call and copying it
 * whole into the sink.
 */
package com.garleza.superapp.api

import android.content.ContentResolver
import android.net.Uri

import java.io.IOException

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.source

// Streams the content behind a content:// uri as a request body.
internal class ContentUriRequestBody(
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val contentType: String,
) : RequestBody() {
    override fun contentType(): MediaType = contentType.toMediaType()
    override fun writeTo(sink: BufferedSink) {
        // A null stream is reported as an IOException.
        val stream = resolver.openInputStream(uri)
            ?: throw java.io.IOException("Unable to open content uri: $uri")
        // use closes the stream even when the copy throws.
        stream.use { input -> sink.writeAll(input.source()) }
    }
}
