/*
 * Carries the fields of a create request; every field is nullable and defaults to null, so callers
 * set only the ones they need.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Because each field has a default, the generated serializer accepts input that omits any key and
 * uses null for it.
 */
@Serializable
data class QrCreateRequest(
    val amount: String? = null,
    val currency: String? = null,
    val note: String? = null,
    val expiresInMinutes: Int? = null,
    val targetType: String? = null,
    val tillNumber: String? = null,
    val unitCode: String? = null,
    val shortcode: String? = null,
    val billerCode: String? = null,
    val accountNumber: String? = null
)
