/*
 * Pairs a MerchantPaymentRequest with a fee quote and merchant name, in the same shape as
 * PreparedBillPayment; every field is required.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.CustomerPaymentFeeQuoteView
import com.garleza.superapp.api.MerchantPaymentRequest

data class PreparedMerchantPayment(
    val request: MerchantPaymentRequest,
    val quote: CustomerPaymentFeeQuoteView,
    val merchantName: String
)
