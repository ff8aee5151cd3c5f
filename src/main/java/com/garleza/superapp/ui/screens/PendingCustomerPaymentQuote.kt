/*
 * Holds a quoted bill or merchant payment awaiting confirmation, with the entered values, owner
 * scope, origin surface and operation ID it belongs to.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.CustomerPaymentFeeQuoteView
import com.garleza.superapp.customer.PreparedBillPayment
import com.garleza.superapp.customer.PreparedMerchantPayment

internal data class PendingCustomerPaymentQuote(
    val flow: PaymentFlow,
    val recipient: String,
    val amount: String,
    val reference: String,
    val paymentPurpose: String?,
    val billerCode: String?,
    val billerName: String?,
    val originSurface: TelemetrySurface,
    val ownerScope: String,
    val operationId: String,
    val preparedBill: PreparedBillPayment? = null,
    val preparedMerchant: PreparedMerchantPayment? = null,
) {
    init {
        // Bill set and merchant null gives false != true, which passes; both null or both set
        // throws IllegalArgumentException.
        require((preparedBill == null) != (preparedMerchant == null)) {
            "A quoted customer payment must bind exactly one execution request."
        }
    }

    /**
     * Init ensures preparedMerchant is non-null whenever preparedBill is null, so this never
     * throws.
     */
    val quote: CustomerPaymentFeeQuoteView
        get() = preparedBill?.quote ?: requireNotNull(preparedMerchant).quote
}
