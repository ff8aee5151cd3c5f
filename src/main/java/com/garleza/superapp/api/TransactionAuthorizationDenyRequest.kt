/*
 * Serializable deny payload that requires deviceId; note defaults to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class TransactionAuthorizationDenyRequest(
    val deviceId: String,
    val note: String? = null,
)
