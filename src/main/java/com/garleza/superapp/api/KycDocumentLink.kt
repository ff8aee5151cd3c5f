/*
 * Serializable record of one document link, where only type and URL are required.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be missing from decoded input.
 */
@Serializable
data class KycDocumentLink(
    val documentType: String,
    val documentUrl: String,
    val filename: String? = null,
    val fileSize: Long? = null,
    val contentType: String? = null,
    val documentNumber: String? = null
)
