package com.garleza.superapp.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * A core API call that failed with an HTTP status. The message is the one the app shows; code is
 * the machine-readable error code from the body, when it has one.
 */
class ApiException(
    val statusCode: Int,
    message: String,
    val code: String? = null,
) : RuntimeException(message)

/**
 * Reads the error code of a JSON error body: "code" first, then "error". A body that is not a
 * JSON object, or has neither as a non-blank string, gives null.
 */
fun parseApiErrorCode(body: String?): String? {
    if (body.isNullOrBlank()) return null
    val obj = runCatching { Json.parseToJsonElement(body) }.getOrNull() as? JsonObject ?: return null
    return listOf("code", "error")
        .firstNotNullOfOrNull { key -> (obj[key] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() } }
}
