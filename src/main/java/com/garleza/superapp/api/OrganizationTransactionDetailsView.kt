/*
 * Holds one transaction's detail record as plain text for kotlinx.serialization to decode and
 * encode. Every property is a nullable String that defaults to null and goes through
 * FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so kotlinx.serialization treats every key as optional: a payload
 * without a given field still decodes, and that field is left null. Amounts, fees, balances and
 * timestamps stay as text, with no parsing or range checks here, so callers must convert them and
 * handle null themselves. The class holds type and transactionType side by side, and also
 * timestamp, createdAt and completedAt. Nothing in it picks between them or checks that they
 * agree.
 */
@Serializable
data class OrganizationTransactionDetailsView(
    @Serializable(FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(FlexibleStringSerializer::class) val receiptNumber: String? = null,
    @Serializable(FlexibleStringSerializer::class) val reference: String? = null,
    @Serializable(FlexibleStringSerializer::class) val type: String? = null,
    @Serializable(FlexibleStringSerializer::class) val transactionType: String? = null,
    @Serializable(FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(FlexibleStringSerializer::class) val totalAmount: String? = null,
    @Serializable(FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(FlexibleStringSerializer::class) val fee: String? = null,
    @Serializable(FlexibleStringSerializer::class) val payeeFee: String? = null,
    @Serializable(FlexibleStringSerializer::class) val agentCommission: String? = null,
    @Serializable(FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(FlexibleStringSerializer::class) val timestamp: String? = null,
    @Serializable(FlexibleStringSerializer::class) val createdAt: String? = null,
    @Serializable(FlexibleStringSerializer::class) val completedAt: String? = null,
    @Serializable(FlexibleStringSerializer::class) val description: String? = null,
    @Serializable(FlexibleStringSerializer::class) val senderMsisdn: String? = null,
    @Serializable(FlexibleStringSerializer::class) val recipientMsisdn: String? = null,
    @Serializable(FlexibleStringSerializer::class) val fromAccount: String? = null,
    @Serializable(FlexibleStringSerializer::class) val toAccount: String? = null,
    @Serializable(FlexibleStringSerializer::class) val channel: String? = null,
    @Serializable(FlexibleStringSerializer::class) val balanceBefore: String? = null,
    @Serializable(FlexibleStringSerializer::class) val balanceAfter: String? = null,
    @Serializable(FlexibleStringSerializer::class) val externalRef: String? = null,
    @Serializable(FlexibleStringSerializer::class) val payerName: String? = null,
    @Serializable(FlexibleStringSerializer::class) val payerShortcode: String? = null,
    @Serializable(FlexibleStringSerializer::class) val payeeName: String? = null,
    @Serializable(FlexibleStringSerializer::class) val payeePhone: String? = null,
    @Serializable(FlexibleStringSerializer::class) val payeeShortcode: String? = null,
    @Serializable(FlexibleStringSerializer::class) val payeeTill: String? = null
)
