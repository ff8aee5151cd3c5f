package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode to null or an empty list; only accountPrefixes
 * uses the default serializer, expecting a string array.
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
