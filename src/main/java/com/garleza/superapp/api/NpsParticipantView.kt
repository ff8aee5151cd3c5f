/*
 * Immutable record of one participant: identifiers, name, destination type, account-number
 * constraints, transfer availability and logo key.
 */
package com.garleza.superapp.api

/**
 * As a data class, equals, hashCode and copy cover all eight constructor properties.
 */
data class NpsParticipantView(
    val participantId: String,
    val participantCode: String,
    val name: String,
    val destinationType: NpsDestinationType,
    val accountNumberLength: Int?,
    val accountPrefixes: List<String>,
    val transferAvailable: Boolean,
    val logoKey: String?,
)
