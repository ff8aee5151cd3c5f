/*
 * Models a single transaction record that kotlinx.serialization decodes, likely from JSON, as one
 * flat data class. Every property is a nullable String that defaults to null and is read and
 * written through FlexibleStringSerializer. Because each property has a default, a payload that
 * leaves out any key still decodes, and the missing property stays null. No field is required, so
 * consumers must handle null for every value, including id and status.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Money values (amount, fee, payeeFee, agentCommission, totalAmount, balanceBefore, balanceAfter)
 * and timestamps (createdAt, completedAt) are kept as text, not numbers or dates. Callers must
 * parse them, and handle null or unparsable text, before doing arithmetic, formatting or sorting.
 * As a data class, equals and hashCode compare all listed properties, so two views of the same
 * transaction differ if any field differs, even correlationId or spendingCategory.
 */
@Serializable
data class TransactionDetailsView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val receiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val transactionType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fee: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeFee: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val agentCommission: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,

    @Serializable(with = FlexibleStringSerializer::class) val fromAccount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val toAccount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val senderMsisdn: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val recipientMsisdn: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payerName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payerShortcode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeShortcode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeTill: String? = null,

    @Serializable(with = FlexibleStringSerializer::class) val externalRef: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val initiatedByPhoneNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val senderType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val recipientType: String? = null,

    @Serializable(with = FlexibleStringSerializer::class) val reference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val description: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val channel: String? = null,

    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val completedAt: String? = null,

    @Serializable(with = FlexibleStringSerializer::class) val balanceBefore: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val balanceAfter: String? = null,

    @Serializable(with = FlexibleStringSerializer::class) val spendingCategory: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val correlationId: String? = null
)
