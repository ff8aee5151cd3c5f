package com.garleza.superapp.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * One raw call on the client's own OkHttp instance, with the bearer token and the audit and extra
 * headers, answered with its status code and body text. CoreApiClient's helpers decide what the
 * status means; the POST and PUT helpers go through the extension blocks beside this file.
 */
internal object ApiRequest {
    class Response(val statusCode: Int, val body: String)

    suspend fun get(
        client: CoreApiClient,
        url: String,
        bearerToken: String,
        extraHeaders: Map<String, String> = emptyMap(),
    ): Response = execute(client, Request.Builder().url(url).get(), bearerToken, extraHeaders)

    suspend fun delete(client: CoreApiClient, url: String, bearerToken: String): Response =
        execute(client, Request.Builder().url(url).delete(), bearerToken, emptyMap())

    // execute() blocks the thread until the response arrives, hence Dispatchers.IO.
    private suspend fun execute(
        client: CoreApiClient,
        builder: Request.Builder,
        bearerToken: String,
        extraHeaders: Map<String, String>,
    ): Response = withContext(Dispatchers.IO) {
        builder.header("Authorization", "Bearer $bearerToken")
        client.applyRequestHeaders(builder, extraHeaders)
        client.http.newCall(builder.build()).execute().use { resp ->
            Response(resp.code, resp.body?.string().orEmpty())
        }
    }
}
