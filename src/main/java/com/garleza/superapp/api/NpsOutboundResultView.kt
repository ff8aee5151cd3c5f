/*
 * Models the result of an outbound NPS instruction as decoded by kotlinx.serialization, with every
 * field an optional string read through FlexibleStringSerializer. Computed properties pick a
 * preferred field and fall back to a second one through firstNonBlankNps, so callers read one
 * value instead of checking two. A separate helper makes a random UUID string to use as a
 * correlation id.
 */
package com.garleza.superapp.api

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the payload decode to null instead of
 * failing.
 */
@Serializable
data class NpsOutboundResultView(
    @Serializable(with = FlexibleStringSerializer::class)
    val instructionId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val transactionId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val correlationId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val lifecycleStatus: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val holdId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val reference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val receiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val message: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val participantName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val destinationType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val destinationAccountMasked: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val originatingChannel: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val feeAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val totalDebit: String? = null,
) {
    // Falls back to id even when id is itself blank or null. For example, instructionId "  " with
    // id "abc" gives "abc", and both null gives null.
    val effectiveInstructionId: String?
        get() = instructionId.firstNonBlankNps(id)

    // Uses the same id fallback as effectiveInstructionId, so a payload carrying only id yields
    // that value for both.
    val effectiveTransactionId: String?
        get() = transactionId.firstNonBlankNps(id)

    // lifecycleStatus wins when non-blank. For example, lifecycleStatus "" with status "PENDING"
    // gives "PENDING".
    val effectiveStatus: String?
        get() = lifecycleStatus.firstNonBlankNps(status)
}

/** This value when it is non-blank, else the other one. */
internal fun String?.firstNonBlankNps(other: String?): String? = this?.takeIf { it.isNotBlank() } ?: other

/** A fresh correlation id for one outbound NPS instruction. */
fun newNpsCorrelationId(): String = UUID.randomUUID().toString()
