/*
 * Submits a Growth Wallet loan or top-up request and mirrors its progress into Compose state. One
 * suspend function chooses the external or internal repository call from the offer's product id.
 * On success it clears the entered amount and PIN and then calls refresh and
 * refreshAfterLedgerSettles. On failure it stores a sanitized error message.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.CustomerLoanView
import com.garleza.superapp.api.LoanOfferResponseView
import com.garleza.superapp.api.LoanOfferView
import com.garleza.superapp.api.OverdraftView
import com.garleza.superapp.api.ProfileSecurityStatusView
import com.garleza.superapp.customer.CustomerDashboardRepository
import java.math.BigDecimal
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/**
 * The caller-supplied idempotencyKey is forwarded unchanged to whichever repository call is made,
 * along with the PIN.
 */
internal suspend fun submitLoanApplication(
    actionLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    offer: LoanOfferView,
    repository: CustomerDashboardRepository,
    amount: BigDecimal,
    term: Int,
    pin: String,
    idempotencyKey: String,
    isTopUp: Boolean,
    topUpLoanId: Long?,
    success: MutableState<String?>,
    amountText: MutableState<String>,
    loanTransactionPin: MutableState<String>,
    scope: CoroutineScope,
    onRefreshDashboard: () -> Unit,
    loading: MutableState<Boolean>,
    offerMeta: MutableState<LoanOfferResponseView?>,
    offers: MutableState<List<LoanOfferView>>,
    loans: MutableState<List<CustomerLoanView>>,
    securityStatus: MutableState<ProfileSecurityStatusView?>,
    overdraft: MutableState<OverdraftView?>
) {
    // The busy flag is raised here and lowered at the end, and any earlier error is cleared so an
    // old message is not shown during a retry.
    actionLoading.value = true
    error.value = null
    // runCatching routes any exception from either repository call to onFailure, so a thrown error
    // still reaches the final reset of actionLoading.
    runCatching {
        // Offers without an internal product id are handled as external loans.
        if (offer.productId.isNullOrBlank()) {
            // toPlainString avoids scientific notation, so BigDecimal("1E+3") is sent as "1000".
            repository.applyExternalLoan(
                amount = amount.toPlainString(),
                termMonths = term,
                offerId = offer.offerId,
                productName = offer.productName,
                pin = pin,
                idempotencyKey = idempotencyKey
            )
        } else {
            // The product id is parsed with toLongOrNull, so a non-numeric id is passed as null.
            // The application date is today's device date in ISO yyyy-MM-dd form.
            repository.applyLoan(
                amount.toPlainString(),
                term,
                offer.productId.toLongOrNull(),
                LocalDate.now().toString(),
                pin,
                idempotencyKey,
                isTopUp,
                topUpLoanId
            )
        }
    }.onSuccess {
        success.value = if (isTopUp) {
            "Loan top-up submitted. We will refresh your wallet status shortly."
        } else {
            "Loan application submitted. We will refresh your wallet status shortly."
        }
        // Clearing the amount and PIN means a second submission needs fresh input.
        amountText.value = ""
        loanTransactionPin.value = ""
        // This silent refresh runs first. The ledger-settling refresh that follows is the only one
        // of the two that also receives actionLoading.
        refresh(
            scope,
            onRefreshDashboard,
            loading,
            error,
            repository,
            offerMeta,
            offers,
            loans,
            securityStatus,
            overdraft,
            silent = true
        )
        scope.refreshAfterLedgerSettles(
            actionLoading,
            onRefreshDashboard,
            loading,
            error,
            repository,
            offerMeta,
            offers,
            loans,
            securityStatus,
            overdraft
        )
    }.onFailure {
        // The raw message may be null. The generic text is passed alongside it.
        error.value = sanitizeGrowthWalletError(it.message, "We could not submit that Growth Wallet request right now. Please try again shortly.")
    }
    actionLoading.value = false
}
