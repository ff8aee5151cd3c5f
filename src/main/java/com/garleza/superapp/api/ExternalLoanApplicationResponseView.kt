/*
 * Holds the reply to an external loan application as a kotlinx.serialization value with four
 * optional text fields.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a key missing from the input decodes to null instead of
 * failing.
 */
@Serializable
data class ExternalLoanApplicationResponseView(
    @Serializable(with = FlexibleStringSerializer::class) val applicationId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val externalReference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lenderName: String? = null
)
