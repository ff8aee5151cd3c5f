/*
 * Represents one customer invoice as a kotlinx.serialization record in which every field is a
 * nullable string. Each property is encoded and decoded through FlexibleStringSerializer. Amounts
 * such as totalAmount and balanceAmount, and timestamps such as dueDate and sentAt, stay as
 * strings, so callers must parse them themselves.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each key as optional. For
 * example, a payload without dueDate still decodes, leaving dueDate null. Under the library's
 * default Json settings, properties still at their default are left out when encoding.
 */
@Serializable
data class CustomerInvoiceView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val invoiceNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val amountPaid: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val balanceAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val issueDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val dueDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val customerName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val customerRef: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val paybillNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val accountNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val reference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val description: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val organizationName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val organizationUnitName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val sentAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lastPaidAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val updatedAt: String? = null,
)
