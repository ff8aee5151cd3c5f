/*
 * Checks the pure rules behind the loans, budgets and deals screens: how a repayment is split
 * across loans, the repayment suggestions, progress and amount due, the grouping of loans under
 * offers, and the filtering of deal tabs. One test renders a single budget item and checks what
 * its Edit button writes into the state holders it is given. The rule chain is built with stubs =
 * false.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.garleza.superapp.api.BudgetView
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.CustomerLoanView
import com.garleza.superapp.api.LoanOfferView
import com.garleza.superapp.api.ProductServiceView
import com.garleza.superapp.composeRules
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.customer.DashboardHotDeal
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the loans, budgets and deals screens rest on. */
@RunWith(RobolectricTestRunner::class)
class GrowthServicesRulesTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = composeRules(compose, stubs = false)

    /**
     * Builds amounts from strings so their scale is kept: "100.00" keeps two decimals, and
     * BigDecimal equality compares scale as well as value.
     */
    private fun target(ref: String, due: String) = LoanRepaymentTarget(ref, BigDecimal(due))

    @Test
    fun repaymentSettlesTheOldestLoansWholeFirstAndNeverAllocatesMoreThanIsDue() {
        // With 120.00 paid against 100.00 and 50.00 in list order, LN-1 is settled whole first and
        // the remaining 20.00 goes to LN-2.
        val targets = listOf(target("LN-1", "100.00"), target("LN-2", "50.00"))
        assertEquals(
            listOf(LoanRepaymentAllocation("LN-1", BigDecimal("100.00")), LoanRepaymentAllocation("LN-2", BigDecimal("20.00"))),
            allocateLoanRepayment(BigDecimal("120.00"), targets),
        )
        // Paying 500 against 150 due allocates exactly the amount due on each loan; the extra 350
        // is not allocated anywhere.
        assertEquals(listOf(BigDecimal("100.00"), BigDecimal("50.00")), allocateLoanRepayment(BigDecimal("500"), targets).map { it.amount })
        // A zero payment yields no entries at all, not entries for zero amounts.
        assertTrue(allocateLoanRepayment(BigDecimal.ZERO, targets).isEmpty())
        // For 150.00 due the suggestions are the whole sum and then half of it, in that order.
        assertEquals(listOf("Pay all due" to BigDecimal("150.00"), "Pay half" to BigDecimal("75.00")),
            repaymentSuggestions(BigDecimal("150.00")).map { it.label to it.amount })
    }

    @Test
    fun repaymentProgressIsTheShareOfTheApprovedPrincipalRepaidAndActiveFollowsExposure() {
        val loan = CustomerLoanView(status = "ACTIVE", approvedAmount = "400.00", principalOutstanding = "100.00", totalOutstanding = "120.00")
        // The repaid share uses principal only: 1 − 100/400 = 0.75. The 120.00 total outstanding
        // is ignored.
        assertEquals(0.75f, loanRepaymentProgress(loanRepaidPercent(loan))(), 0.001f)
        // Without an approved amount the share is 0, not a division error.
        assertEquals(0f, loanRepaidPercent(CustomerLoanView(principalOutstanding = "10")), 0f)
        // A fraction above 1 is clamped to 1.
        assertEquals(1f, ProgressFraction(150f)(), 0f)
        assertEquals(BigDecimal("120.00"), loanDue(loan))
        // When no total is given, the amount due is the outstanding parts added up: principal 10 +
        // fee 5.50 = 15.50.
        assertEquals(BigDecimal("15.50"), loanDue(CustomerLoanView(principalOutstanding = "10", feeOutstanding = "5.50")))
        assertTrue(isActiveCustomerLoan(loan))
        // Whether a loan is active follows openExposure rather than status: an ACTIVE loan with no
        // open exposure is inactive, and a "closed" loan with open exposure is active.
        assertFalse(isActiveCustomerLoan(loan.copy(openExposure = false)))
        assertTrue(isActiveCustomerLoan(CustomerLoanView(status = "closed", openExposure = true)))
    }

    @Test
    fun productPositionsKeepPartnerLoansOffInternalOffersAndGroupLoansWhoseOfferIsGone() {
        // The internal offer is keyed by its productId and the partner offer by its offerId.
        val offers = listOf(LoanOfferView(productId = "11", productName = "Quick Loan"), LoanOfferView(offerId = "EXT-1", productName = "Partner"))
        val loans = listOf(
            CustomerLoanView(loanId = "1", productId = "11", source = "INTERNAL"),
            CustomerLoanView(loanId = "2", productName = "Partner", source = "EXTERNAL"),
            CustomerLoanView(loanId = "3", productId = "11", productName = "Old partner", source = "EXTERNAL"),
            CustomerLoanView(loanId = "4", productId = "99"),
        )
        val positions = loanProductPositions(offers, loans)
        // Loan 2 is external and joins the partner offer by productName. Loan 3 is external, so it
        // stays off internal offer 11 even though its productId matches, and it forms a "loans:11"
        // group. Loan 4's product has no offer, so it forms "loans:99". Offers come first, then
        // the groups without an offer.
        assertEquals(listOf("11", "EXT-1", "loans:11", "loans:99"), positions.map { it.key })
        assertEquals(listOf(listOf("1"), listOf("2"), listOf("3"), listOf("4")), positions.map { p -> p.loans.map { it.loanId } })
    }

    @Test
    fun dealsTabsAndTheSpendingCategoryOfAPurchase() {
        // Category labels are matched regardless of case, and a blank category has no label.
        assertEquals("Talktime & SMS", mobileProductCategoryLabel("talktime_sms"))
        assertEquals("Gift cards", mobileProductCategoryLabel("GIFT_CARDS"))
        assertEquals(null, mobileProductCategoryLabel(" "))
        val products = listOf(
            ProductServiceView(id = "a", category = "AIRTIME"),
            ProductServiceView(id = "d", category = "DATA", hasHotDeal = true),
            ProductServiceView(id = "s", category = "TALKTIME_SMS"),
        )
        val deal = DashboardHotDeal(id = "x", productId = "s", headline = "SMS", body = "", ctaLabel = "", deepLink = "")
        // The deals tab lists the flagged product "d" and the product "s" that a hot deal points
        // to, in catalogue order.
        assertEquals(listOf("d", "s"), dealsTabProducts(DealsCatalogTab.DEALS, products, listOf(deal)).map { it.id })
        // A category tab keeps only the products in its own category, and the all tab keeps every
        // product.
        assertEquals(listOf("s"), dealsTabProducts(DealsCatalogTab.TALKTIME_SMS, products, emptyList()).map { it.id })
        assertEquals(3, dealsTabProducts(DealsCatalogTab.ALL, products, emptyList()).size)
    }

    @Test
    fun editingABudgetWithMissingFieldsLeavesTheFieldsEmptyNotNull() {
        val repo = CustomerDashboardRepository(CoreApiClient("https://api.test.platform.example/api/v1", { "" }))
        val category = mutableStateOf("x")
        val limit = mutableStateOf("x")
        val active = mutableStateOf(false)
        val editing = mutableStateOf<BudgetView?>(null)
        val budget = BudgetView(id = "B-9")
        compose.setContent {
            Column {
                // Arguments are positional. Only budget, category, limit, editing and active are
                // asserted on; the rest are given placeholder state.
                BudgetItemContent(
                    budget, 0f, category, limit, mutableStateOf("x"), mutableStateOf("x"), editing, active, mutableStateOf(null),
                    rememberCoroutineScope(), repo, mutableStateOf(null), mutableStateOf(false), mutableStateOf(null),
                    mutableStateOf(null), mutableStateOf(null), mutableStateOf(emptyList()),
                )
            }
        }
        compose.onNodeWithText("Edit").performClick()
        // The budget has only an id, so its missing category and limit become empty strings and
        // not null.
        assertEquals("" to "", category.value to limit.value)
        assertTrue(active.value)
        assertEquals(budget, editing.value)
    }
}
