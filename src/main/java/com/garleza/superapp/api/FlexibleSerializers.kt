package com.garleza.superapp.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Reads a JSON string, number or boolean as its text, so ids and amounts decode whichever form the
 * server sends. Null, objects and arrays read as null.
 */
object FlexibleStringSerializer : KSerializer<String?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexibleString", PrimitiveKind.STRING)
    override fun deserialize(decoder: Decoder): String? = flexiblePrimitive(decoder)
    override fun serialize(encoder: Encoder, value: String?) {
        if (value == null) encoder.encodeNull() else encoder.encodeString(value)
    }
}

/**
 * Reads true/false, "true"/"false", "yes"/"no", "1"/"0" and 1/0 as a Boolean; anything else reads
 * as null.
 */
object FlexibleBooleanSerializer : KSerializer<Boolean?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexibleBoolean", PrimitiveKind.BOOLEAN)
    override fun deserialize(decoder: Decoder): Boolean? = when (flexiblePrimitive(decoder)?.trim()?.lowercase()) {
        "true", "yes", "y", "1" -> true
        "false", "no", "n", "0" -> false
        else -> null
    }
    override fun serialize(encoder: Encoder, value: Boolean?) {
        if (value == null) encoder.encodeNull() else encoder.encodeBoolean(value)
    }
}

/** Reads a number or numeric string ("12", "12.0") as an Int; anything else reads as null. */
object FlexibleIntSerializer : KSerializer<Int?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexibleInt", PrimitiveKind.INT)
    override fun deserialize(decoder: Decoder): Int? = flexiblePrimitive(decoder)?.trim()?.let {
        it.toIntOrNull() ?: it.toBigDecimalOrNull()?.toInt()
    }
    override fun serialize(encoder: Encoder, value: Int?) {
        if (value == null) encoder.encodeNull() else encoder.encodeInt(value)
    }
}

private fun flexiblePrimitive(decoder: Decoder): String? {
    val element: JsonElement = (decoder as? JsonDecoder)?.decodeJsonElement()
        ?: return decoder.decodeString()
    if (element is JsonNull) return null
    return (element as? JsonPrimitive)?.contentOrNull
}
