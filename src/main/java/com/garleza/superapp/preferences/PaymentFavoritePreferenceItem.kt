package com.garleza.superapp.preferences

import kotlinx.serialization.Serializable

// A saved payment favourite. [id], [flow], [label] and [recipient] are required; the remaining
// fields are optional and default to null when absent from the serialized form.
@Serializable
data class PaymentFavoritePreferenceItem(
    val id: String,
    val flow: String,
    val label: String,
    val recipient: String,
    val amount: String? = null,
    val reference: String? = null,
    val billerCode: String? = null,
    val billerName: String? = null,
    val bankCode: String? = null,
    val bankName: String? = null,
    val savedAt: String? = null,
)
