/*
 * Carries the fields of an outbound transfer request to a destination account as one serializable
 * value.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing optional field takes its default: null for most, and "OTHR" for
 * purposeCode. Fields without defaults must be present. The amount is held as a String.
 */
@Serializable
data class NpsOutboundTransferRequest(
    val participantId: String,
    val participantCode: String,
    val destinationNetwork: String,
    val destinationType: String,
    val destinationAccount: String,
    val beneficiaryName: String,
    val bankCode: String? = null,
    val bankAccountNumber: String? = null,
    val customerRef: String,
    val amount: String,
    val currency: String? = null,
    val idempotencyKey: String? = null,
    val reference: String? = null,
    val correlationId: String? = null,
    val walletId: String? = null,
    val spendingCategory: String? = null,
    val purposeCode: String? = "OTHR",
    val pin: String? = null,
    val authorizationId: String? = null
)
