/*
 * Holds one agent cash-out request as a kotlinx.serialization model, carrying its references,
 * agent, organization and customer details, money values, status, timestamps and the usernames
 * involved. It does no validation or conversion of its own. All 24 string properties are decoded
 * through FlexibleStringSerializer, and canConfirm through FlexibleBooleanSerializer, in place of
 * the built-in serializers.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property has a null default, so a key missing from the input decodes to null instead of
 * failing, and an instance can be built with no arguments. Amount, fee, totalDebit and the three
 * timestamps are kept as strings, so any numeric or date parsing must happen in the code that
 * reads them. Because it is a data class, equality and copy cover all 25 properties.
 */
@Serializable
data class AgentCashOutRequestView(
    @Serializable(with = FlexibleStringSerializer::class)
    val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val requestReference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val transactionReference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val agentCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val agentName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val agentMsisdn: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val organizationId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val organizationUnitId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val organizationUnitName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val customerMsisdn: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fee: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val totalDebit: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val notes: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val rejectionReason: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val receiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val failureMessage: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val requestedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val expiresAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val respondedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val requestedByUsername: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val confirmedByUsername: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val canConfirm: Boolean? = null
)
