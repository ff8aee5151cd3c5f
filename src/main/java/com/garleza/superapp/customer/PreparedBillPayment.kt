/*
 * Pairs a PayBillRequest with a fee quote and the biller's name; all three fields are required.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.CustomerPaymentFeeQuoteView
import com.garleza.superapp.api.PayBillRequest

data class PreparedBillPayment(
    val request: PayBillRequest,
    val quote: CustomerPaymentFeeQuoteView,
    val billerName: String
)
