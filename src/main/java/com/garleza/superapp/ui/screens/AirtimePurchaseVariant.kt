package com.garleza.superapp.ui.screens

import com.garleza.superapp.R
import com.garleza.superapp.api.ProductPurchaseRequest
import com.garleza.superapp.api.ProductPurchaseResponse
import com.garleza.superapp.customer.CustomerDashboardRepository
import java.util.UUID

/**
 * Renaming a constant leaves its purchaseType string value unchanged.
 */
internal enum class AirtimePurchaseVariant(val labelRes: Int, val purchaseType: String) {
    AIRTIME(R.string.payment_airtime_tab_airtime, "AIRTIME"),
    DATA(R.string.payment_airtime_tab_data, "DATA"),
    NO_FRILLS(R.string.payment_airtime_tab_no_frills, "NO_FRILLS"),
}

/**
 * Buys the variant's mobile product (its purchaseType is the product id) for phoneNumber. The
 * payment surface travels as the payment source and sourceRef as the spending category; without a
 * caller key each call gets a fresh idempotency key.
 */
internal suspend fun CustomerDashboardRepository.purchaseMobileValueProduct(
    variant: AirtimePurchaseVariant,
    phoneNumber: String,
    amount: String,
    currency: String,
    reference: String?,
    description: String?,
    walletId: String?,
    accountNumber: String?,
    providerCode: String?,
    sourceRef: String?,
    transactionPin: String?,
    paymentSurface: String,
    idempotencyKey: String? = null,
): ProductPurchaseResponse = purchaseProduct(
    productId = variant.purchaseType,
    request = ProductPurchaseRequest(
        amount = amount,
        currency = currency,
        accountNumber = phoneNumber,
        billerCode = providerCode,
        reference = reference,
        description = description,
        idempotencyKey = idempotencyKey ?: "MOBILE-PRODUCT-${variant.purchaseType}-${UUID.randomUUID()}",
        walletId = walletId,
        customerRef = accountNumber,
        paymentSource = paymentSurface,
        recipientPhoneNumber = phoneNumber,
        spendingCategory = sourceRef,
        pin = transactionPin,
    ),
)
