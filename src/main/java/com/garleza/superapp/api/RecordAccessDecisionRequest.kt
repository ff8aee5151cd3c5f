/*
 * Serializable request body holding a single optional notes string.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Because notes defaults to null, JSON without a notes key still decodes.
 */
@Serializable
data class RecordAccessDecisionRequest(
    val notes: String? = null,
)
