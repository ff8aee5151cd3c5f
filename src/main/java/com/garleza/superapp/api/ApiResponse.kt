/*
 * Decodes core API answers into ApiResponse whether or not the server wraps them in an envelope,
 * and always writes them back as the full envelope. The serializer first reads the whole JSON
 * element, so it can look for a boolean success before it chooses how to decode. The data part is
 * handled by the element serializer it was built with. It works only with Json encoders and
 * decoders.
 */
package com.garleza.superapp.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/**
 * The `{ success, message, data }` envelope of a core API answer. A body that is not such an
 * envelope (no boolean "success" at its top) is the data itself, answered successfully.
 */
@Serializable(with = ApiResponseSerializer::class)
data class ApiResponse<T>(
    val success: Boolean = true,
    val message: String? = null,
    val data: T? = null,
)

internal class ApiResponseSerializer<T>(private val dataSerializer: KSerializer<T>) : KSerializer<ApiResponse<T>> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ApiResponse") {
        element("success", JsonPrimitive.serializer().descriptor, isOptional = true)
        element("message", JsonPrimitive.serializer().descriptor, isOptional = true)
        element("data", dataSerializer.descriptor, isOptional = true)
    }

    override fun deserialize(decoder: Decoder): ApiResponse<T> {
        // The cast throws ClassCastException when the format is not JSON.
        val input = decoder as JsonDecoder
        val element = input.decodeJsonElement()
        // When success is absent, or does not read as a boolean, the whole element is decoded as
        // the data, whatever its shape.
        val success = ((element as? JsonObject)?.get("success") as? JsonPrimitive)?.booleanOrNull
            ?: return ApiResponse(data = input.json.decodeFromJsonElement(dataSerializer, element))
        // This cast cannot fail, because element was already shown to be an object. A missing data
        // key, or a JSON null one, gives null data without calling dataSerializer.
        val envelope = element as JsonObject
        return ApiResponse(
            success = success,
            message = (envelope["message"] as? JsonPrimitive)?.contentOrNull,
            data = envelope["data"]?.takeUnless { it is JsonNull }?.let { input.json.decodeFromJsonElement(dataSerializer, it) },
        )
    }

    override fun serialize(encoder: Encoder, value: ApiResponse<T>) {
        val output = encoder as JsonEncoder
        output.encodeJsonElement(buildJsonObject {
            put("success", value.success)
            put("message", value.message)
            // Null message and null data are both written as JSON null, so all three keys are
            // always present.
            put("data", value.data?.let { output.json.encodeToJsonElement(dataSerializer, it) } ?: JsonNull)
        })
    }
}
