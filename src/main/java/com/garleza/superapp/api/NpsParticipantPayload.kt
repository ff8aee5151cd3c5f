/*
 * Turns a loosely shaped participant list from JSON into checked NpsParticipantView rows. The
 * private payload class holds each row as decoded, with every field optional.
 * decodeNpsParticipants first finds the array, then decodes all rows in one pass and filters and
 * normalises each one.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Every field has a default, so an absent key yields null or an empty list instead of a decoding
 * error; accountPrefixes is the only field without a flexible serializer.
 */
@Serializable
private data class NpsParticipantPayload(
  @Serializable(with = FlexibleStringSerializer::class) val participantId: String? = null,
  @Serializable(with = FlexibleStringSerializer::class) val participantCode: String? = null,
  @Serializable(with = FlexibleStringSerializer::class) val name: String? = null,
  @Serializable(with = FlexibleStringSerializer::class) val destinationType: String? = null,
  @Serializable(with = FlexibleIntSerializer::class) val accountNumberLength: Int? = null,
  val accountPrefixes: List<String> = emptyList(),
  @Serializable(with = FlexibleBooleanSerializer::class) val transferAvailable: Boolean? = null,
  @Serializable(with = FlexibleStringSerializer::class) val logoKey: String? = null,
)

/**
 * Decodes the participant list, sent bare or inside an object under items, content, results,
 * participants or data. Rows without an id, code or name, or with a destination type other than
 * BANK or MOBILE_MONEY (MOBILE and WALLET read as the latter), are dropped; a missing
 * transferAvailable counts as available.
 */
internal fun decodeNpsParticipants(payload: JsonElement, json: Json): List<NpsParticipantView> {
    /**
     * Keys are tried in the listed order and the first one holding an array wins, so an object
     * with both items and data arrays reads items; a key holding a non-array is passed over.
     */
    val rows = when (payload) {
        is JsonArray -> payload
        is JsonObject -> listOf("items", "content", "results", "participants", "data")
            .firstNotNullOfOrNull { payload[it] as? JsonArray }
        else -> null
    } ?: return emptyList()
    /**
     * The destination type is trimmed and uppercased before matching, so " wallet " becomes
     * MOBILE_MONEY.
     */
    return json.decodeFromJsonElement(ListSerializer(NpsParticipantPayload.serializer()), rows).mapNotNull { row ->
        val destinationType = when (row.destinationType?.trim()?.uppercase()) {
            "BANK" -> NpsDestinationType.BANK
            "MOBILE_MONEY", "MOBILE", "WALLET" -> NpsDestinationType.MOBILE_MONEY
            else -> return@mapNotNull null
        }
        // Id, code and name are stored trimmed, and a blank one drops the row;
        // accountNumberLength, accountPrefixes and logoKey pass through unchanged and unchecked.
        NpsParticipantView(
            participantId = row.participantId?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null,
            participantCode = row.participantCode?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null,
            name = row.name?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null,
            destinationType = destinationType,
            accountNumberLength = row.accountNumberLength,
            accountPrefixes = row.accountPrefixes,
            transferAvailable = row.transferAvailable ?: true,
            logoKey = row.logoKey,
        )
    }
}
