/*
 * Sends a deals product purchase and reports its outcome through the caller's Compose state
 * holders. It raises submitting, clears old messages, then builds a ProductPurchaseRequest from
 * form state and calls the repository inside runCatching. Success clears the selection and PIN and
 * reloads the catalog; failure stores an error message.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.ProductBalanceView
import com.garleza.superapp.api.ProductPurchaseRequest
import com.garleza.superapp.api.ProductServiceView
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.customer.DashboardHotDeal
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

internal suspend fun submitDealsPurchase(
    submitting: MutableState<Boolean>,
    error: MutableState<String?>,
    success: MutableState<String?>,
    repository: CustomerDashboardRepository,
    productId: String,
    amount: BigDecimal,
    submittedAccountNumber: String?,
    category: String,
    product: ProductServiceView,
    canonicalMobileRecipient: String?,
    providerCode: MutableState<String>,
    reference: MutableState<String>,
    selectedDeal: MutableState<DashboardHotDeal?>,
    selectedWalletId: MutableState<String?>,
    paymentSource: MutableState<String>,
    recipientMode: MutableState<String>,
    transactionPin: MutableState<String>,
    selectedProduct: MutableState<ProductServiceView?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    products: MutableState<List<ProductServiceView>>,
    balances: MutableState<List<ProductBalanceView>>,
) {
    // Lowered again only after the success or failure handler has finished.
    submitting.value = true
    // Clears messages from an earlier attempt so only this attempt's outcome shows.
    error.value = null
    success.value = null
    runCatching {
        // Merchant payments carry the entered code as merchant code instead of provider code
        val providerCodeValue = if (category == "MERCHANT_PAYMENT") {
            null
        } else {
            // Trimmed input wins and blank input falls back to the product's own code, so "  X1 "
            // gives "X1" and "" gives product.providerCode.
            providerCode.value.trim().ifBlank { null } ?: product.providerCode
        }
        val merchantCodeValue = if (category == "MERCHANT_PAYMENT") {
            providerCode.value.trim().ifBlank { null } ?: product.providerCode
        } else {
            null
        }
        // The amount is fixed to two decimals, half up, so 12.345 is sent as "12.35" and 7 as
        // "7.00"; a blank wallet id is sent as null.
        val request = ProductPurchaseRequest(
            amount.setScale(2, RoundingMode.HALF_UP).toPlainString(),
            "E",
            submittedAccountNumber,
            providerCodeValue,
            merchantCodeValue,
            reference.value.trim().ifBlank { null },
            selectedDeal.value?.headline ?: "Mobile product purchase",
            "MOBILE-PRODUCT-$productId-${UUID.randomUUID()}".take(128),
            selectedWalletId.value?.takeIf { it.isNotBlank() },
            null,
            null,
            paymentSource.value,
            recipientMode.value,
            canonicalMobileRecipient,
            mapOf(
                "source" to "CUSTOMER_MOBILE_DEALS",
                "dealId" to selectedDeal.value?.id,
                "dealHeadline" to selectedDeal.value?.headline,
            ),
            mobileProductCategoryLabel(product.category),
            transactionPin.value,
        )
        // Its result becomes the response in onSuccess; any thrown error goes to onFailure
        // instead.
        repository.purchaseProduct(productId, request)
    }
        .onSuccess({ response ->
            val message = "Purchased ${response.productName ?: product.name ?: "service"}. Reference ${response.reference ?: response.transactionId ?: "-"}."
            // With productName null, product name "Data 1GB", reference null and transactionId
            // "T9", this reads "Purchased Data 1GB. Reference T9."
            success.value = message
            // Clears the chosen product, deal and PIN so the next purchase starts fresh and the
            // PIN is not sent again.
            selectedProduct.value = null
            selectedDeal.value = null
            transactionPin.value = ""
            // Reloads the catalog into the same product and balance state holders so the screen
            // reflects the purchase.
            loadCatalog(scope, loading, error, repository, products, balances)
        })
        .onFailure { throwable: Throwable ->
            error.value = throwable.message ?: "Purchase failed."
        }
    submitting.value = false
}
