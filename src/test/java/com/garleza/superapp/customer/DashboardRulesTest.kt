/*
 * Checks the pure shaping steps of CustomerDashboardRepository: wallet chip order, obligation
 * order, KPI money-in and money-out figures and hot-deal order, plus reuse of P2P idempotency
 * keys. The normalize methods get view objects passed straight in. The key test swaps in an
 * in-memory persistence, so nothing is saved to the device.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.BalanceView
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.ProductDealView
import com.garleza.superapp.api.RecurringPaymentView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.api.WalletSummaryView
import com.garleza.superapp.api.WalletView
import com.garleza.superapp.idempotency.P2pOperationIdentityPersistence
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.idempotency.P2pStoredOperationIdentity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class DashboardRulesTest {
    /**
     * The client gets only a base URL and a fixed token supplier; these tests call the normalize
     * methods directly.
     */
    private val repository = CustomerDashboardRepository(CoreApiClient("https://api.test.platform.example/api/v1", { "token" }))
    /**
     * This wallet, "w-main", is passed as the primary wallet to the chip and KPI steps.
     */
    private val wallet = WalletView(id = "w-main", accountNumber = "ACC-MAIN", name = "Main", currency = "SZL")
    private val balance = BalanceView(availableBalance = "500", currency = "SZL")

    @Test
    fun walletChipsPutPrimaryFirstThenServerSequenceThenTitle() {
        val chips = repository.normalizeWalletChips(
            listOf(
                WalletSummaryView(id = "a", accountNumber = "A1", name = "Zeta", sequence = "3"),
                WalletSummaryView(id = "b", accountNumber = "B1", name = "Savings", sequence = "1"),
                WalletSummaryView(id = "c", accountNumber = "C1", name = "Alpha"),
                WalletSummaryView(id = "d", accountNumber = "D1", name = "beta"),
                WalletSummaryView(id = "w-main", accountNumber = "ACC-MAIN", name = "Main", sequence = "9"),
            ),
            wallet,
            balance,
        )
        // Main comes first because its id matches the primary wallet, despite its sequence of 9.
        // Savings (1) comes before Zeta (3), and wallets with no sequence follow, ordered by
        // title: Alpha, then beta.
        assertEquals(listOf("Main", "Savings", "Zeta", "Alpha", "beta"), chips.map { it.title })
    }

    @Test
    fun obligationsWithoutDueDateComeLast() {
        val obligations = repository.normalizeUpcomingObligations(
            listOf(
                RecurringPaymentView(id = "1", billerName = "No date"),
                RecurringPaymentView(id = "2", billerName = "Later", nextPaymentDate = "2026-03-01"),
                RecurringPaymentView(id = "3", billerName = "Sooner", nextPaymentDate = "2026-02-01"),
            ),
            emptyList(),
        )
        // Dated obligations run from soonest to latest, and the one with no nextPaymentDate goes
        // last.
        assertEquals(listOf("Sooner", "Later", "No date"), obligations.map { it.title })
    }

    @Test
    fun receivedTransfersCountAsMoneyInWhenNoPortfolioSummary() {
        val kpis = repository.normalizeKpiSummary(
            balance,
            wallet,
            listOf(
                TransactionView(type = "TRANSFER", direction = "INCOMING", amount = "50"),
                TransactionView(type = "TRANSFER", direction = "OUTGOING", amount = "-30"),
                TransactionView(type = "BILL_PAYMENT", amount = "20"),
                TransactionView(type = "TOPUP", amount = "5.50"),
            ),
            null,
        )
        // With no portfolio summary, money in is the incoming transfer plus the top-up, 50 + 5.50
        // = 55.5, written without a trailing zero.
        assertEquals("55.5", kpis.moneyIn)
        // Money out is 30 from the outgoing transfer, with its minus sign dropped, plus the bill
        // payment of 20, giving 50.
        assertEquals("50", kpis.moneyOut)
        // Net flow is 55.5 - 50 = 5.5.
        assertEquals("5.5", kpis.netFlow)
        // The available balance comes straight from the BalanceView.
        assertEquals("500", kpis.availableBalance)
    }

    @Test
    fun hotDealsOrderByPriorityThenHeadline() {
        // Each deal uses its headline as its id, and priority is a numeric string.
        fun deal(headline: String, priority: String) = ProductDealView(dealId = headline, headline = headline, body = "-", ctaLabel = "Go", deepLink = "emali://pay", priority = priority)
        val sorted = repository.normalizeHotDeals(listOf(deal("b", "1"), deal("C", "5"), deal("A", "1")))
        // The higher priority "5" puts C first; the two deals at "1" then order by headline, A
        // before b.
        assertEquals(listOf("C", "A", "b"), sorted.map { it.headline })
    }

    @Test
    fun paymentKeyIsReusedOnlyForTheSameOwnerAndDraft() {
        // The persistence is a single in-memory slot, so the store's read and write can be
        // observed without storage.
        val slot = object : P2pOperationIdentityPersistence {
            var state: P2pStoredOperationIdentity? = null
            override fun clear(): Boolean { state = null; return true }
            override fun read() = state
            override fun write(state: P2pStoredOperationIdentity): Boolean { this.state = state; return true }
        }
        // The second argument is passed as given; the test only compares keys with each other.
        val store = P2pOperationIdentityStore(slot, "MOBILE-P2P")
        val first = store.idempotencyKey("owner-1", "draft-1")
        // The same owner and draft get the same key back.
        assertEquals(first, store.idempotencyKey("owner-1", "draft-1"))
        val second = store.idempotencyKey("owner-1", "draft-2")
        // A new draft for the same owner gets a different key.
        assertNotEquals(first, second)
        store.clear("owner-2")
        // Clearing another owner leaves owner-1's current key in place.
        assertEquals(second, store.idempotencyKey("owner-1", "draft-2"))
        store.clear("owner-1")
        // Clearing the owner itself forces a fresh key for the same draft.
        assertNotEquals(second, store.idempotencyKey("owner-1", "draft-2"))
    }
}
