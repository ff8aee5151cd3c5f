/*
 * Bundles an overdraft consent error with the payment's fields, idempotency key and origin surface
 * as one immutable value.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.OverdraftConsentErrorView

/**
 * Only customerPaymentQuote has a default (null); every other field, nullable or not, must be
 * passed.
 */
internal data class PendingOverdraftConsent(
    val consent: OverdraftConsentErrorView,
    val idempotencyKey: String,
    val flow: PaymentFlow,
    val recipient: String,
    val amount: String,
    val reference: String,
    val paymentPurpose: String?,
    val transactionPin: String?,
    val billerCode: String?,
    val billerName: String?,
    val originSurface: TelemetrySurface,
    val sendMoneyPreview: PendingSendMoneyConfirmation?,
    val customerPaymentQuote: PendingCustomerPaymentQuote? = null
)
