package com.garleza.superapp.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import com.garleza.superapp.api.BudgetSummaryView
import com.garleza.superapp.api.BudgetView
import com.garleza.superapp.api.CustomerLoanView
import com.garleza.superapp.api.LoanOfferResponseView
import com.garleza.superapp.api.LoanOfferView
import com.garleza.superapp.api.OverdraftView
import com.garleza.superapp.api.ProductBalanceView
import com.garleza.superapp.api.ProductServiceView
import com.garleza.superapp.api.ProfileSecurityStatusView
import com.garleza.superapp.api.RewardAccountView
import com.garleza.superapp.api.RewardCatalogItemView
import com.garleza.superapp.api.RewardHistoryView
import com.garleza.superapp.api.normalizeEswatiniMobileNumber
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.customer.DashboardHotDeal
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ---- Loans and overdraft (the Growth Wallet)

private val activeLoanStatuses = setOf("ACTIVE", "DISBURSED", "IN_ARREARS", "OVERDUE")

/** A loan that still owes: the server's open-exposure flag, else an active status. */
internal fun isActiveCustomerLoan(loan: CustomerLoanView): Boolean =
    loan.openExposure ?: (loan.status?.uppercase() in activeLoanStatuses)

/** Growth Wallet errors are worded like every other service's. */
internal fun sanitizeGrowthWalletError(message: String?, fallback: String): String = sanitizeErrorMessage(null, message, fallback)

/** What a loan still owes: its total, else the sum of its parts. */
internal fun loanDue(loan: CustomerLoanView): BigDecimal =
    loan.totalOutstanding?.toBigDecimalOrNull() ?: listOf(loan.principalOutstanding, loan.interestOutstanding, loan.feeOutstanding, loan.penaltyOutstanding)
        .fold(BigDecimal.ZERO) { sum, part -> sum + (part?.toBigDecimalOrNull() ?: BigDecimal.ZERO) }

/** Percent of the approved amount already repaid (0 when nothing was approved). */
internal fun loanRepaidPercent(loan: CustomerLoanView): Float {
    val approved = (loan.approvedAmount ?: loan.requestedAmount)?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return 0f
    val owed = loan.principalOutstanding?.toBigDecimalOrNull() ?: approved
    return ((approved - owed) * BigDecimal(100)).divide(approved, 2, RoundingMode.HALF_UP).toFloat()
}

/**
 * Splits a repayment over the loans in the order given (oldest first): each takes at most what it
 * owes, so a partial amount settles the first loans whole before it reaches the next. An amount
 * above the total due is cut to the total.
 */
internal fun allocateLoanRepayment(amount: BigDecimal, targets: List<LoanRepaymentTarget>): List<LoanRepaymentAllocation> {
    var left = amount.max(BigDecimal.ZERO)
    return targets.mapNotNull { target ->
        val share = target.due.min(left).takeIf { it.signum() > 0 } ?: return@mapNotNull null
        left -= share
        LoanRepaymentAllocation(target.reference, share)
    }
}

/** The amounts offered as one-tap choices: everything due, and half of it. */
internal fun repaymentSuggestions(totalDue: BigDecimal): List<GrowthWalletRepaymentSuggestion> =
    if (totalDue.signum() <= 0) emptyList() else listOf(
        GrowthWalletRepaymentSuggestion("Pay all due", totalDue),
        GrowthWalletRepaymentSuggestion("Pay half", totalDue.divide(BigDecimal(2), 2, RoundingMode.HALF_UP)),
    )

/** Offers and loans grouped by product: each offer with the loans taken on it, then loans whose offer is gone. */
internal fun loanProductPositions(offers: List<LoanOfferView>, loans: List<CustomerLoanView>): List<LoanProductPosition> {
    fun key(productId: String?, name: String?) = productId?.takeIf { it.isNotBlank() } ?: "name:${name.orEmpty()}"
    val offered = offers.map { offer ->
        val k = firstNonBlank(offer.productId, offer.offerId) ?: key(null, offer.productName)
        LoanProductPosition(k, offer.productName ?: "Loan", offer, loans.filter { it.source != "EXTERNAL" && it.productId != null && it.productId == offer.productId })
    }
    val rest = loans.filter { loan -> offered.none { loan in it.loans } }.groupBy { key(it.productId, it.productName) }
        .map { (k, group) -> LoanProductPosition(k, group.first().productName ?: "Loan", null, group) }
    return offered + rest
}

private suspend fun loadGrowthWallet(
    repository: CustomerDashboardRepository,
    error: MutableState<String?>,
    offerMeta: MutableState<LoanOfferResponseView?>,
    offers: MutableState<List<LoanOfferView>>,
    loans: MutableState<List<CustomerLoanView>>,
    securityStatus: MutableState<ProfileSecurityStatusView?>,
    overdraft: MutableState<OverdraftView?>,
) = coroutineScope {
    val offerResult = async { offersDeferred(repository) }
    val loanResult = async { loansDeferred(repository) }
    val securityResult = async { securityDeferred(repository) }
    val overdraftResult = async { overdraftDeferred(repository) }
    offerResult.await().onSuccess { offerMeta.value = it; offers.value = it.offers.orEmpty() }
    loanResult.await().onSuccess { loans.value = it }
    securityResult.await().onSuccess { securityStatus.value = it }
    // No overdraft on offer is an answer too: the section then stays empty.
    overdraft.value = overdraftResult.await().getOrNull()
    val failure = offerResult.await().exceptionOrNull() ?: loanResult.await().exceptionOrNull()
    if (failure != null) error.value = sanitizeGrowthWalletError(failure.message, "We could not load your Growth Wallet right now. Please try again shortly.")
}

/** Reloads offers, loans, security and overdraft; a silent refresh shows no spinner and leaves the dashboard. */
internal fun refresh(
    scope: CoroutineScope,
    onRefreshDashboard: () -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    repository: CustomerDashboardRepository,
    offerMeta: MutableState<LoanOfferResponseView?>,
    offers: MutableState<List<LoanOfferView>>,
    loans: MutableState<List<CustomerLoanView>>,
    securityStatus: MutableState<ProfileSecurityStatusView?>,
    overdraft: MutableState<OverdraftView?>,
    silent: Boolean,
) {
    scope.launch {
        if (!silent) loading.value = true
        loadGrowthWallet(repository, error, offerMeta, offers, loans, securityStatus, overdraft)
        if (!silent) onRefreshDashboard()
        loading.value = false
    }
}

/** After a disbursement or repayment: waits for the ledger to post, then reloads the wallet and the dashboard. */
internal suspend fun CoroutineScope.refreshAfterLedgerSettles(
    actionLoading: MutableState<Boolean>,
    onRefreshDashboard: () -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    repository: CustomerDashboardRepository,
    offerMeta: MutableState<LoanOfferResponseView?>,
    offers: MutableState<List<LoanOfferView>>,
    loans: MutableState<List<CustomerLoanView>>,
    securityStatus: MutableState<ProfileSecurityStatusView?>,
    overdraft: MutableState<OverdraftView?>,
) {
    actionLoading.value = true
    delay(750)
    loadGrowthWallet(repository, error, offerMeta, offers, loans, securityStatus, overdraft)
    loading.value = false
    onRefreshDashboard()
}

/**
 * The Growth Wallet: loan products with their pricing and the loans taken on them (apply, top up,
 * repay), the overdraft that builds the limit, and the loan history.
 */
@Composable
internal fun CustomerLoansScreen(
    repository: CustomerDashboardRepository,
    onRefreshDashboard: () -> Unit = loanNoOpAction,
    onRepaymentReceipt: (LoanRepaymentReceipt) -> Unit = loanReceiptIgnorer,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit = loanApprovedHandler,
    walletId: String? = null,
) {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val actionLoading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val success = remember { mutableStateOf<String?>(null) }
    val offerMeta = remember { mutableStateOf<LoanOfferResponseView?>(null) }
    val offers = remember { mutableStateOf<List<LoanOfferView>>(emptyList()) }
    val loans = remember { mutableStateOf<List<CustomerLoanView>>(emptyList()) }
    val securityStatus = remember { mutableStateOf<ProfileSecurityStatusView?>(null) }
    val overdraft = remember { mutableStateOf<OverdraftView?>(null) }
    val tab = remember { mutableStateOf(GrowthWalletTab.BORROW) }
    val selectedProductKey = remember { selectedProductKeyState() }
    val amountText = rememberLoanAmountText()
    val term = remember { mutableStateOf<Int?>(null) }
    val loanTransactionPin = remember { loanTransactionPinState() }
    val repaymentAmountText = remember { repaymentAmountTextState() }
    val repaymentMode = remember { repaymentModeState() }
    val reload = { silent: Boolean ->
        refresh(scope, onRefreshDashboard, loading, error, repository, offerMeta, offers, loans, securityStatus, overdraft, silent)
    }
    LaunchedEffect(repository) { reload(true) }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(CustomerServiceRoute.LOANS.title, style = MaterialTheme.typography.headlineSmall)
        offerMeta.value?.let { meta ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    GrowthWalletBandLabel(meta.tierLabel ?: meta.tierCode ?: "-", Color(0xFF2563EB))
                    GrowthWalletAvailabilityLabel(
                        if (meta.eligible == true) "Eligible for credit" else "Not eligible yet",
                        if (meta.eligible == true) Color(0xFF16B364) else Color(0xFFB45309),
                    )
                }
                meta.score?.let { Text("Score $it", style = MaterialTheme.typography.labelLarge) }
            }
            meta.reasons.orEmpty().forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            GrowthWalletTab.entries.forEach { entry ->
                FilterChip(selected = tab.value == entry, onClick = { tab.value = entry }, label = { Text(entry.label) })
            }
            TextButton(onClick = { reload(false) }, enabled = !loading.value) { Text("Refresh") }
        }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        success.value?.let { Text(it, color = Color(0xFF16B364)) }
        when (tab.value) {
            GrowthWalletTab.BORROW -> {
                loanProductPositions(offers.value, loans.value).forEach { position ->
                    LoanProductCard(
                        position, selectedProductKey, amountText, term, loanTransactionPin, actionLoading,
                    ) { offer ->
                        val amount = amountText.value.trim().toBigDecimalOrNull()
                        val months = term.value ?: offer.terms?.firstOrNull()
                        if (amount == null || months == null) {
                            error.value = "Enter an amount and choose a term."
                            return@LoanProductCard
                        }
                        val topUp = position.loans.firstOrNull(::isActiveCustomerLoan)
                        onAuthorizeSensitiveAction("loan_application") {
                            scope.launch {
                                success.value = null
                                submitLoanApplication(
                                    actionLoading, error, offer, repository, amount, months, loanTransactionPin.value,
                                    "MOBILE-LOAN-${UUID.randomUUID()}", topUp != null, topUp?.loanId?.toLongOrNull(), success,
                                    amountText, loanTransactionPin, scope, onRefreshDashboard, loading, offerMeta, offers, loans,
                                    securityStatus, overdraft,
                                )
                            }
                        }
                    }
                }
                LoanRepaymentCard(loans.value.filter(::isActiveCustomerLoan), repaymentAmountText, repaymentMode, loanTransactionPin, actionLoading) { allocations ->
                    onAuthorizeSensitiveAction("loan_repayment") {
                        scope.launch {
                            actionLoading.value = true
                            error.value = null
                            success.value = null
                            val receipts = mutableListOf<com.garleza.superapp.api.LoanRepaymentResponseView>()
                            // Each allocation is its own payment; the ones paid stay paid if a later one fails.
                            val failure = allocations.firstNotNullOfOrNull { allocation ->
                                runCatching {
                                    repository.makeLoanRepayment(
                                        loanRef = allocation.reference,
                                        amount = allocation.amount.toPlainString(),
                                        currency = loans.value.firstOrNull { it.reference == allocation.reference }?.currency ?: "SZL",
                                        walletId = walletId,
                                        reference = "Loan repayment",
                                        idempotencyKey = "MOBILE-LOANPAY-${UUID.randomUUID()}",
                                        pin = loanTransactionPin.value,
                                    )
                                }.onSuccess { receipts += it }.exceptionOrNull()
                            }
                            if (receipts.isNotEmpty()) {
                                val total = receipts.fold(BigDecimal.ZERO) { sum, r -> sum + (r.amount?.toBigDecimalOrNull() ?: BigDecimal.ZERO) }
                                repaymentAmountText.value = ""
                                loanTransactionPin.value = ""
                                success.value = "Repayment received."
                                onRepaymentReceipt(
                                    LoanRepaymentReceipt(
                                        receiptNumber = receipts.first().receiptNumber,
                                        receiptNumbers = receipts.mapNotNull { it.receiptNumber },
                                        walletTxnId = receipts.first().walletTxnId,
                                        loanRef = receipts.singleOrNull()?.loanRef,
                                        amount = total.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                                        currency = receipts.first().currency ?: "SZL",
                                        createdAt = receipts.first().createdAt,
                                    ),
                                )
                            }
                            failure?.let { error.value = sanitizeGrowthWalletError(it.message, "We could not take that repayment right now.") }
                            scope.refreshAfterLedgerSettles(actionLoading, onRefreshDashboard, loading, error, repository, offerMeta, offers, loans, securityStatus, overdraft)
                            actionLoading.value = false
                        }
                    }
                }
            }
            GrowthWalletTab.SAVE -> OverdraftSection(overdraft.value, securityStatus.value, actionLoading) {
                scope.launch {
                    actionLoading.value = true
                    runCatching { repository.enrollOverdraft() }
                        .onSuccess { securityStatus.value = it; success.value = "Overdraft switched on." }
                        .onFailure { error.value = sanitizeGrowthWalletError(it.message, "We could not switch on the overdraft right now.") }
                    reload(true)
                    actionLoading.value = false
                }
            }
            GrowthWalletTab.ACTIVITY -> {
                val items = loans.value.map { loan ->
                    GrowthWalletActivityItem(
                        timestamp = loan.closedAt ?: loan.disbursedAt ?: loan.submittedAt,
                        title = loan.productName ?: "Loan",
                        detail = listOfNotNull(loan.reference, loan.status?.lowercase()?.replace('_', ' ')).joinToString(" · "),
                        amount = loan.approvedAmount ?: loan.requestedAmount,
                        currency = loan.currency,
                    )
                }
                if (items.isEmpty()) Text("No loans yet.")
                items.forEach { item ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Text(item.title, fontWeight = FontWeight.SemiBold)
                            Text(item.detail, style = MaterialTheme.typography.bodySmall)
                            item.amount?.let { MetricRow("Amount", money(it, item.currency)) }
                            item.timestamp?.let { Text(it.take(10), style = MaterialTheme.typography.labelSmall) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun LoanProductCard(
    position: LoanProductPosition,
    selectedProductKey: MutableState<String?>,
    amountText: MutableState<String>,
    term: MutableState<Int?>,
    pin: MutableState<String>,
    actionLoading: MutableState<Boolean>,
    onApply: (LoanOfferView) -> Unit,
) {
    val offer = position.offer
    val activeLoan = position.loans.firstOrNull(::isActiveCustomerLoan)
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(position.name, fontWeight = FontWeight.SemiBold)
            LoanProductStatusLabel(
                when {
                    activeLoan != null -> "Active loan"
                    offer == null -> "Not offered"
                    offer.productId.isNullOrBlank() -> "Partner offer"
                    else -> "Available"
                },
                if (activeLoan != null) Color(0xFF16B364) else Color(0xFF2563EB),
            )
            offer?.let {
                MetricRow("Amount", "${money(it.minAmount, null)} to ${money(it.maxAmount, null)}")
                MetricRow("Terms", it.terms.orEmpty().joinToString(", ") { months -> "$months mo" })
                val pricing = it.pricingPreview
                MetricRow("Interest", "${pricing?.interestRatePercent ?: it.interestRatePercent ?: "0"}%")
                MetricRow("Fee", money(pricing?.feeFlat ?: it.feeFlat, pricing?.currency))
                it.disclosureText?.let { text -> Text(text, style = MaterialTheme.typography.bodySmall) }
            }
            position.loans.forEach { loan ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(loan.reference ?: loan.loanId.orEmpty(), Modifier.weight(1f))
                    Column { CustomerLoanStatusLabel(loan.status ?: "-", loan) }
                }
                if (isActiveCustomerLoan(loan)) {
                    MetricRow("Outstanding", money(loan.totalOutstanding, loan.currency))
                    LinearProgressIndicator(progress = loanRepaymentProgress(loanRepaidPercent(loan)), modifier = Modifier.fillMaxWidth())
                }
            }
            if (offer != null) {
                if (selectedProductKey.value != position.key) {
                    OutlinedButton(onClick = { selectedProductKey.value = position.key; term.value = offer.terms?.firstOrNull() }) {
                        Text(if (activeLoan != null && !offer.productId.isNullOrBlank()) "Top up ${position.name}" else "Apply for ${position.name}")
                    }
                } else {
                    OutlinedTextField(
                        amountText.value, { amountText.value = it }, label = { Text("Loan amount") }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), modifier = Modifier.fillMaxWidth(),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        offer.terms.orEmpty().forEach { months ->
                            FilterChip(selected = term.value == months, onClick = { term.value = months }, label = { Text("$months months") })
                        }
                    }
                    // Pricing preview: what the amount typed will cost to repay.
                    amountText.value.trim().toBigDecimalOrNull()?.let { amount ->
                        val rate = (offer.pricingPreview?.interestRatePercent ?: offer.interestRatePercent)?.toBigDecimalOrNull() ?: BigDecimal.ZERO
                        val fee = (offer.pricingPreview?.feeFlat ?: offer.feeFlat)?.toBigDecimalOrNull() ?: BigDecimal.ZERO
                        MetricRow("Total to repay", money((amount + amount * rate.movePointLeft(2) + fee).toPlainString(), offer.pricingPreview?.currency))
                    }
                    OutlinedTextField(
                        pin.value, { value -> pin.value = value.filter(Char::isDigit).take(4) }, label = { Text("Loan transaction PIN") },
                        singleLine = true, visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), modifier = Modifier.fillMaxWidth(),
                    )
                    Button(onClick = { onApply(offer) }, enabled = !actionLoading.value && pin.value.length == 4, modifier = Modifier.fillMaxWidth()) {
                        Text("Submit loan request")
                    }
                }
            }
        }
    }
}

@Composable
private fun LoanRepaymentCard(
    activeLoans: List<CustomerLoanView>,
    amountText: MutableState<String>,
    mode: MutableState<String>,
    pin: MutableState<String>,
    actionLoading: MutableState<Boolean>,
    onRepay: (List<LoanRepaymentAllocation>) -> Unit,
) {
    val targets = activeLoans.sortedBy { it.submittedAt }.mapNotNull { loan ->
        loan.reference?.let { LoanRepaymentTarget(it, loanDue(loan)) }
    }
    if (targets.isEmpty()) return
    val totalDue = targets.fold(BigDecimal.ZERO) { sum, t -> sum + t.due }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Repay loans", fontWeight = FontWeight.SemiBold)
            MetricRow("Total due", money(totalDue.toPlainString(), activeLoans.first().currency))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LoanRepaymentMode.entries.forEach { entry ->
                    FilterChip(selected = mode.value == entry.name, onClick = { mode.value = entry.name }, label = { Text(entry.label) })
                }
            }
            val full = mode.value == LoanRepaymentMode.FULL.name
            if (!full) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    repaymentSuggestions(totalDue).forEach { suggestion ->
                        TextButton(onClick = { amountText.value = suggestion.amount.toPlainString() }) { Text(suggestion.label) }
                    }
                }
                OutlinedTextField(
                    amountText.value, { amountText.value = it }, label = { Text("Repayment amount") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), modifier = Modifier.fillMaxWidth(),
                )
            }
            val amount = if (full) totalDue else amountText.value.trim().toBigDecimalOrNull()
            val allocations = amount?.let { allocateLoanRepayment(it, targets) }.orEmpty()
            allocations.forEach { MetricRow(it.reference, money(it.amount.toPlainString(), activeLoans.first().currency)) }
            OutlinedTextField(
                pin.value, { value -> pin.value = value.filter(Char::isDigit).take(4) }, label = { Text("Repayment PIN") },
                singleLine = true, visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), modifier = Modifier.fillMaxWidth(),
            )
            Button(
                onClick = { onRepay(allocations) },
                enabled = allocations.isNotEmpty() && pin.value.length == 4 && !actionLoading.value,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Repay now") }
        }
    }
}

@Composable
private fun OverdraftSection(
    overdraft: OverdraftView?,
    security: ProfileSecurityStatusView?,
    actionLoading: MutableState<Boolean>,
    onEnroll: () -> Unit,
) {
    Text("Receive money into your wallet and repay on time to grow your limit.", style = MaterialTheme.typography.bodySmall)
    if (overdraft == null) {
        Text("No overdraft is offered on this account yet.")
        return
    }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(overdraft.productName ?: "Overdraft", fontWeight = FontWeight.SemiBold)
            MetricRow("Status", overdraft.status ?: "-")
            MetricRow("Limit", money(overdraft.approvedLimit, overdraft.currency))
            MetricRow("Available", money(overdraft.availableLimit, overdraft.currency))
            MetricRow("Used", money(overdraft.utilizedAmount, overdraft.currency))
            overdraft.pricingPlan?.dailyFeeFlat?.let { MetricRow("Daily fee", money(it, overdraft.currency)) }
            if (security?.overdraftEnrolled != true) {
                Button(onClick = onEnroll, enabled = !actionLoading.value, modifier = Modifier.fillMaxWidth()) { Text("Switch on overdraft") }
            }
        }
    }
}

// ---- Budgets

/** Reloads the budgets and their summary for the selected wallet. */
internal fun refreshBudgets(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    repository: CustomerDashboardRepository,
    selectedWalletId: MutableState<String?>,
    summary: MutableState<BudgetSummaryView?>,
    budgets: MutableState<List<BudgetView>>,
) {
    scope.launch {
        loading.value = true
        runCatching {
            coroutineScope {
                val list = async { LoadBudgetsDeferred(repository, selectedWalletId)() }
                val totals = async { LoadBudgetSummaryDeferred(repository, selectedWalletId)() }
                budgets.value = list.await()
                summary.value = totals.await()
            }
        }.onFailure { error.value = it.message ?: "Failed to load budgets." }
        loading.value = false
    }
}

private val budgetPeriods = listOf("DAILY", "WEEKLY", "MONTHLY", "YEARLY")

/** Budgets of the selected wallet with their spend this period, a new-budget form, and edit and remove. */
@Composable
internal fun CustomerBudgetsScreen(repository: CustomerDashboardRepository, selectedWalletId: MutableState<String?>) {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    val budgets = remember { mutableStateOf<List<BudgetView>>(emptyList()) }
    val summary = remember { mutableStateOf<BudgetSummaryView?>(null) }
    val category = remember { CategoryStateInit() }
    val limitAmount = remember { LimitAmountStateInit() }
    val period = remember { PeriodStateInit() }
    val icon = remember { IconStateInit() }
    val editCategory = remember { EditCategoryStateInit() }
    val editLimitAmount = remember { EditLimitAmountStateInit() }
    val editPeriod = remember { EditPeriodStateInit() }
    val editIcon = remember { EditIconStateInit() }
    val editActive = remember { mutableStateOf(true) }
    val editingBudget = remember { mutableStateOf<BudgetView?>(null) }
    val updatingBudgetId = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(selectedWalletId.value) { refreshBudgets(scope, loading, error, repository, selectedWalletId, summary, budgets) }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(CustomerServiceRoute.BUDGETS.title, style = MaterialTheme.typography.headlineSmall)
        summary.value?.let { s ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    MetricRow("Budgeted", money(s.totalBudget, s.currency))
                    MetricRow("Spent", money(s.totalSpent, s.currency))
                    MetricRow("Remaining", money(s.totalRemaining, s.currency))
                    MetricRow("Near the limit", s.warningCount ?: "0")
                    MetricRow("Over budget", s.overBudgetCount ?: "0")
                }
            }
        }
        message.value?.let { Text(it) }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        budgets.value.forEach { budget ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("${budget.icon.orEmpty()} ${budget.category.orEmpty()}".trim(), fontWeight = FontWeight.SemiBold)
                    Text("${budget.period.orEmpty()} · limit ${money(budget.limitAmount, budget.currency)}", style = MaterialTheme.typography.bodySmall)
                    BudgetItemContent(
                        budget, ProgressFraction(budget.utilizationPercent?.toFloatOrNull() ?: 0f)(),
                        editCategory, editLimitAmount, editPeriod, editIcon, editingBudget, editActive, updatingBudgetId,
                        scope, repository, message, loading, error, selectedWalletId, summary, budgets,
                    )
                    if (editingBudget.value?.id == budget.id) {
                        OutlinedTextField(editCategory.value, EditCategoryChanged(editCategory), label = { Text("Edit category") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(editLimitAmount.value, EditLimitAmountChanged(editLimitAmount), label = { Text("Edit limit") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(editPeriod.value, EditPeriodChanged(editPeriod), label = { Text("Edit period") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(editIcon.value, EditIconChanged(editIcon), label = { Text("Edit icon") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Active", Modifier.weight(1f))
                            Switch(checked = editActive.value, onCheckedChange = EditActiveChanged(editActive))
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button(
                                onClick = {
                                    val id = budget.id ?: return@Button
                                    scope.launch {
                                        budgetUpdate(
                                            id, updatingBudgetId, repository, editCategory, editLimitAmount, editPeriod, editIcon,
                                            selectedWalletId, editActive, message, editingBudget, scope, loading, error, summary, budgets,
                                        )
                                    }
                                },
                                enabled = updatingBudgetId.value == null,
                            ) { Text("Save budget") }
                            TextButton(onClick = { editingBudget.value = null }) { Text("Cancel") }
                        }
                    }
                }
            }
        }
        Text("New budget", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(category.value, { category.value = it }, label = { Text("Category") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            limitAmount.value, { limitAmount.value = it }, label = { Text("Limit amount") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), modifier = Modifier.fillMaxWidth(),
        )
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            budgetPeriods.forEach { option ->
                FilterChip(selected = period.value == option, onClick = { period.value = option }, label = { Text(option.lowercase().replaceFirstChar(Char::uppercase)) })
            }
        }
        OutlinedTextField(icon.value, { icon.value = it.take(2) }, label = { Text("Icon") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Button(
            onClick = {
                scope.launch {
                    runCatching {
                        repository.createBudget(category.value.trim(), limitAmount.value.trim(), period.value, icon.value.ifBlank { null }, walletId = selectedWalletId.value)
                    }.onSuccess {
                        message.value = "Budget created."
                        error.value = null
                        category.value = ""
                        limitAmount.value = ""
                        refreshBudgets(scope, loading, error, repository, selectedWalletId, summary, budgets)
                    }.onFailure { error.value = it.message ?: "Failed to create budget." }
                }
            },
            enabled = category.value.isNotBlank() && limitAmount.value.trim().toBigDecimalOrNull() != null && !loading.value,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Create budget") }
    }
}

// ---- Rewards

/** Reloads the points account, the catalogue and the history. */
internal fun refreshRewards(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    repository: CustomerDashboardRepository,
    account: MutableState<RewardAccountView?>,
    catalog: MutableState<List<RewardCatalogItemView>>,
    history: MutableState<List<RewardHistoryView>>,
) {
    scope.launch {
        loading.value = true
        runCatching { loadRewardsData(repository, account, catalog, history) }
            .onSuccess { error.value = "" }
            .onFailure { error.value = it.message ?: "Failed to load rewards." }
        loading.value = false
    }
}

/** Points, tier and what they buy: the catalogue to redeem from, and the points history. */
@Composable
internal fun CustomerRewardsScreen(repository: CustomerDashboardRepository) {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val account = remember { mutableStateOf<RewardAccountView?>(null) }
    val catalog = remember { mutableStateOf<List<RewardCatalogItemView>>(emptyList()) }
    val history = remember { mutableStateOf<List<RewardHistoryView>>(emptyList()) }
    val selectedReward = remember { mutableStateOf<RewardCatalogItemView?>(null) }
    val redeemReference = remember { redeemReferenceInitial() }
    LaunchedEffect(repository) { refreshRewards(scope, loading, error, repository, account, catalog, history) }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(CustomerServiceRoute.REWARDS.title, style = MaterialTheme.typography.headlineSmall)
        account.value?.let { a ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text("${a.availablePoints ?: 0} points", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    MetricRow("Tier", a.tier ?: "-")
                    MetricRow("Earned", (a.lifetimeEarned ?: 0).toString())
                    MetricRow("Redeemed", (a.lifetimeRedeemed ?: 0).toString())
                    a.pointsToNextTier?.let { MetricRow("To next tier", it.toString()) }
                }
            }
        }
        message.value.takeIf { it.isNotBlank() }?.let { Text(it) }
        error.value.takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Text("Catalogue", style = MaterialTheme.typography.titleMedium)
        catalog.value.filter { it.active != false }.forEach { item ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(item.name ?: "Reward", fontWeight = FontWeight.SemiBold)
                    item.description?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    MetricRow("Points", (item.pointsCost ?: 0).toString())
                    if (selectedReward.value?.id != item.id) {
                        OutlinedButton(
                            onClick = { selectedReward.value = item; message.value = "" },
                            enabled = (account.value?.availablePoints ?: 0) >= (item.pointsCost ?: 0),
                        ) { Text("Redeem ${item.name.orEmpty()}") }
                    } else {
                        OutlinedTextField(redeemReference.value, redeemReferenceChanged(redeemReference), label = { Text("Reference (optional)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button(onClick = {
                                scope.launch {
                                    redeemRewardAction(repository, item, redeemReference, message, selectedReward, scope, loading, error, account, catalog, history)
                                }
                            }) { Text("Confirm redeem") }
                            TextButton(onClick = { selectedReward.value = null }) { Text("Cancel") }
                        }
                    }
                }
            }
        }
        Text("History", style = MaterialTheme.typography.titleMedium)
        history.value.forEach { row ->
            Row(Modifier.fillMaxWidth()) {
                Column(Modifier.weight(1f)) {
                    Text(row.description ?: row.type.orEmpty(), style = MaterialTheme.typography.bodyMedium)
                    row.occurredAt?.let { Text(it.take(10), style = MaterialTheme.typography.labelSmall) }
                }
                val points = row.points ?: 0
                Text(if (points > 0) "+$points" else points.toString(), fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

// ---- Deals and mobile products

/** The spending category a mobile product's purchase is booked under: its catalogue tab's label. */
internal fun mobileProductCategoryLabel(category: String?): String? {
    val code = category?.trim()?.uppercase()?.takeIf { it.isNotEmpty() } ?: return null
    return DealsCatalogTab.entries.firstOrNull { it.name == code && it != DealsCatalogTab.DEALS && it != DealsCatalogTab.ALL }?.label
        ?: code.lowercase().replace('_', ' ').replaceFirstChar(Char::uppercase)
}

/** Reloads the product catalogue and the customer's product balances. */
internal fun loadCatalog(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    repository: CustomerDashboardRepository,
    products: MutableState<List<ProductServiceView>>,
    balances: MutableState<List<ProductBalanceView>>,
) {
    scope.launch {
        loading.value = true
        runCatching {
            products.value = repository.listProductCatalog().sortedBy { it.displayOrder ?: Int.MAX_VALUE }
            balances.value = repository.listProductBalances()
        }.onFailure { error.value = it.message ?: "Failed to load products." }
        loading.value = false
    }
}

/** The products a catalogue tab lists: live deals, one category, or all. */
internal fun dealsTabProducts(tab: DealsCatalogTab, products: List<ProductServiceView>, deals: List<DashboardHotDeal>): List<ProductServiceView> =
    when (tab) {
        DealsCatalogTab.ALL -> products
        DealsCatalogTab.DEALS -> products.filter { p -> p.hasHotDeal == true || deals.any { it.productId == p.id } }
        else -> products.filter { it.category.equals(tab.name, ignoreCase = true) }
    }

/**
 * Airtime, data, talktime and SMS: the catalogue by category with the live deals first, a purchase
 * for this phone or another number, and the balances the products left.
 */
@Composable
internal fun CustomerDealsScreen(
    repository: CustomerDashboardRepository,
    dashboard: CustomerDashboard?,
    highlightedDealProductId: MutableState<String?>,
    selectedWalletId: MutableState<String?>,
) {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val submitting = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val success = remember { mutableStateOf<String?>(null) }
    val products = remember { mutableStateOf<List<ProductServiceView>>(emptyList()) }
    val balances = remember { mutableStateOf<List<ProductBalanceView>>(emptyList()) }
    val tab = remember { mutableStateOf(if (highlightedDealProductId.value != null) DealsCatalogTab.DEALS else DealsCatalogTab.ALL) }
    val selectedProduct = remember { mutableStateOf<ProductServiceView?>(null) }
    val selectedDeal = remember { mutableStateOf<DashboardHotDeal?>(null) }
    val amountText = remember { DealsAmountTextInit() }
    val paymentSource = remember { DealsPaymentSourceInit() }
    val providerCode = remember { DealsProviderCodeInit() }
    val recipientMode = remember { DealsRecipientModeInit() }
    val reference = remember { DealsReferenceInit() }
    val transactionPin = remember { DealsTransactionPinInit() }
    val otherNumber = remember { mutableStateOf("") }
    val deals = dashboard?.hotDeals.orEmpty()
    fun select(product: ProductServiceView) {
        selectedProduct.value = product
        selectedDeal.value = deals.firstOrNull { it.productId == product.id }
        amountText.value = product.minAmount.takeIf { it != null && it == product.maxAmount }.orEmpty()
        success.value = null
    }
    LaunchedEffect(repository) { loadCatalog(scope, loading, error, repository, products, balances) }
    // A deal opened from home preselects its product once the catalogue is in.
    LaunchedEffect(products.value, highlightedDealProductId.value) {
        products.value.firstOrNull { it.id == highlightedDealProductId.value }?.let { select(it); highlightedDealProductId.value = null }
    }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(CustomerServiceRoute.DEALS.title, style = MaterialTheme.typography.headlineSmall)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DealsCatalogTab.entries.forEach { entry ->
                FilterChip(selected = tab.value == entry, onClick = { tab.value = entry }, label = { Text(entry.label) })
            }
        }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        success.value?.let { Text(it, color = Color(0xFF16B364)) }
        dealsTabProducts(tab.value, products.value, deals).forEach { product ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(product.name ?: product.code.orEmpty(), fontWeight = FontWeight.SemiBold)
                    deals.firstOrNull { it.productId == product.id }?.let { Text(it.headline, color = Color(0xFFC14B39)) }
                    MetricRow("Price", if (product.minAmount == product.maxAmount) money(product.minAmount, null) else "${money(product.minAmount, null)} to ${money(product.maxAmount, null)}")
                    if (selectedProduct.value?.id != product.id) {
                        OutlinedButton(onClick = { select(product) }) { Text("Buy ${product.name.orEmpty()}") }
                    } else {
                        DealsPurchaseForm(product, amountText, recipientMode, otherNumber, reference, transactionPin, submitting) {
                            val amount = amountText.value.trim().toBigDecimalOrNull()
                            val other = recipientMode.value == "OTHER"
                            val canonical = if (other) normalizeEswatiniMobileNumber(otherNumber.value) else null
                            when {
                                amount == null -> error.value = "Enter an amount."
                                other && canonical == null -> error.value = "Enter an Eswatini mobile number."
                                else -> scope.launch {
                                    submitDealsPurchase(
                                        submitting, error, success, repository, product.id.orEmpty(), amount,
                                        canonical ?: dashboard?.profile?.phoneNumber, product.category.orEmpty(), product, canonical,
                                        providerCode, reference, selectedDeal, selectedWalletId, paymentSource, recipientMode,
                                        transactionPin, selectedProduct, scope, loading, products, balances,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        if (balances.value.isNotEmpty()) Text("My product balances", style = MaterialTheme.typography.titleMedium)
        balances.value.forEach { b ->
            MetricRow(b.label ?: b.assetType.orEmpty(), "${b.balance.orEmpty()} ${b.unit.orEmpty()}".trim())
        }
    }
}

@Composable
private fun DealsPurchaseForm(
    product: ProductServiceView,
    amountText: MutableState<String>,
    recipientMode: MutableState<String>,
    otherNumber: MutableState<String>,
    reference: MutableState<String>,
    transactionPin: MutableState<String>,
    submitting: MutableState<Boolean>,
    onSubmit: () -> Unit,
) {
    if (product.minAmount != product.maxAmount || product.minAmount == null) {
        OutlinedTextField(
            amountText.value, { amountText.value = it }, label = { Text("Amount") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), modifier = Modifier.fillMaxWidth(),
        )
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(selected = recipientMode.value == "SELF", onClick = { recipientMode.value = "SELF" }, label = { Text("For me") })
        FilterChip(selected = recipientMode.value == "OTHER", onClick = { recipientMode.value = "OTHER" }, label = { Text("Another number") })
    }
    if (recipientMode.value == "OTHER") {
        OutlinedTextField(
            otherNumber.value, { otherNumber.value = it }, label = { Text("Recipient number") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth(),
        )
    }
    OutlinedTextField(reference.value, { reference.value = it }, label = { Text("Reference (optional)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    OutlinedTextField(
        transactionPin.value, { value -> transactionPin.value = value.filter(Char::isDigit).take(4) }, label = { Text("Purchase PIN") },
        singleLine = true, visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), modifier = Modifier.fillMaxWidth(),
    )
    Button(onClick = onSubmit, enabled = !submitting.value && transactionPin.value.length == 4, modifier = Modifier.fillMaxWidth()) {
        Text("Confirm purchase")
    }
}
