/*
 * Models a statement download result as four optional strings, each decoded through
 * FlexibleStringSerializer; any field missing from the input stays null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class StatementDownloadView(
    @Serializable(with = FlexibleStringSerializer::class) val feeReceiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val downloadUrl: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fileName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val expiresAt: String? = null
)
