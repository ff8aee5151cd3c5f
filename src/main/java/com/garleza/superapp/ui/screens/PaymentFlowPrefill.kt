package com.garleza.superapp.ui.screens

// Optional values used to prefill the fields of a payment flow.
internal data class PaymentFlowPrefill(
    val recipient: String? = null,
    val amount: String? = null,
    val reference: String? = null,
    val billerCode: String? = null,
    val billerName: String? = null,
)
