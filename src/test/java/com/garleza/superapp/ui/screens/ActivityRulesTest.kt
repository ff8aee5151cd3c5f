/*
 * Tests the plain rules behind the activity and wallet screens: type and date filters over
 * TransactionView, which reference a receipt copy puts on the clipboard, per-wallet nicknames in
 * shared preferences, amount normalisation and custom statement ranges. Each helper is called
 * directly with hand-built views and Compose mutable state, so nothing is composed; the date
 * filter takes today and a zone as arguments, which keeps results independent of the clock.
 */
package com.garleza.superapp.ui.screens

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.garleza.superapp.analytics.NoOpAnalyticsTracker
import com.garleza.superapp.api.TransactionDetailsView
import com.garleza.superapp.api.TransactionView
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityRulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun filtersByTypeAndDateRange() {
        // One view per type; AIRTIME and TOPUP fall under none of the named filters checked here
        // but still pass ALL.
        val txs = listOf("TRANSFER", "WALLET_TRANSFER", "BILL_PAYMENT", "AIRTIME", "QR_PAYMENT", "AGENT_WITHDRAWAL", "CASH_OUT", "TOPUP")
            .map { TransactionView(type = it) }
        fun of(filter: ActivityFilter) = txs.filter { matchesActivityFilter(it, filter) }.map { it.type }
        // Filters can group types: TRANSFER takes WALLET_TRANSFER too, and WITHDRAW takes both
        // AGENT_WITHDRAWAL and CASH_OUT.
        assertEquals(listOf("TRANSFER", "WALLET_TRANSFER"), of(ActivityFilter.TRANSFER))
        assertEquals(listOf("BILL_PAYMENT"), of(ActivityFilter.BILL))
        assertEquals(listOf("QR_PAYMENT"), of(ActivityFilter.QR))
        assertEquals(listOf("AGENT_WITHDRAWAL", "CASH_OUT"), of(ActivityFilter.WITHDRAW))
        assertEquals(8, of(ActivityFilter.ALL).size)

        // Thursday 17 December; the week starts on Monday the 14th.
        val today = LocalDate.parse("2026-12-17")
        // Covers today, an offset time near the week boundary, the Sunday before, a time with no
        // zone, the previous month, tomorrow and a null timestamp.
        val dated = listOf("2026-12-17T08:00:00Z", "2026-12-14T00:30:00+02:00", "2026-12-13T23:00:00Z", "2026-12-01T10:00:00", "2026-11-30T10:00:00Z", "2026-12-18T10:00:00Z", null)
            .map { TransactionView(timestamp = it) }
        fun within(range: DateRangeFilter) = dated.filter { matchesDateRange(it, range, today, ZoneOffset.UTC) }.map { it.timestamp }
        assertEquals(listOf("2026-12-17T08:00:00Z"), within(DateRangeFilter.TODAY))
        // 00:30 at +02:00 on the 14th is still the 13th in UTC.
        assertEquals(listOf("2026-12-17T08:00:00Z"), within(DateRangeFilter.THIS_WEEK))
        // THIS_MONTH keeps the four December entries up to today, the zoneless one included, and
        // drops 30 November, 18 December (after today) and the null.
        assertEquals(listOf("2026-12-17T08:00:00Z", "2026-12-14T00:30:00+02:00", "2026-12-13T23:00:00Z", "2026-12-01T10:00:00"), within(DateRangeFilter.THIS_MONTH))
        // ALL keeps every entry, even the null timestamp.
        assertEquals(dated.size, within(DateRangeFilter.ALL).size)
    }

    @Test
    fun receiptReferencePrefersReceiptNumbersOverIds() {
        // The row carries an id, a reference and a receipt number; the receipt number is what gets
        // copied.
        val tx = TransactionView(id = "5f0c2b1e-0000-4000-8000-000000000001", reference = "REF-1", receiptNumber = "EM00000007")
        val details = mutableStateOf<TransactionDetailsView?>(null)
        val notice = mutableStateOf<String?>(null)
        fun copied(): CharSequence {
            // Each call runs the action and then reads the first clipboard item.
            CopyReceiptReferenceAction(tx, app, details, notice).invoke()
            return app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        }
        assertEquals("EM00000007", copied())
        // Once details are loaded, their receipt number wins over the list row's.
        details.value = TransactionDetailsView(receiptNumber = "EM00000008")
        assertEquals("EM00000008", copied())
        assertEquals("Reference copied", notice.value)
    }

    @Test
    fun nicknameIsKeptPerWalletAndAmountsAndRangesAreChecked() {
        val active = mutableStateOf<WalletActionSheet?>(WalletActionSheet.RENAME)
        // Renames wallet 7002 with the rename sheet open; the analytics and callback arguments do
        // nothing here.
        WalletRenameHandler(app, "7002", mutableStateOf(null), active, NoOpAnalyticsTracker, MainScope()) { _, _, _ -> }.invoke(" Fees ")
        // The name is stored trimmed and only for wallet 7002.
        assertEquals("Fees", walletNickname(app, "7002"))
        assertNull(walletNickname(app, "7001"))
        // A successful rename closes the sheet.
        assertNull(active.value)
        // Exactly one key is written, named after the wallet number.
        assertEquals(setOf("wallet_nickname_7002"), app.getSharedPreferences("emali2_wallet_nicknames", Context.MODE_PRIVATE).all.keys)

        // The comma is dropped and the value padded to two decimals: " 1,250.5 " becomes
        // "1250.50"; zero and non-numbers give null.
        assertEquals("1250.50", normalizeWalletAmount(" 1,250.5 "))
        assertNull(normalizeWalletAmount("0"))
        assertNull(normalizeWalletAmount("abc"))

        assertEquals(LocalDate.parse("2026-01-01") to LocalDate.parse("2026-01-31"), statementRange(StatementDatePreset.CUSTOM, "2026-01-01", "2026-01-31"))
        // A custom range whose start is after its end gives null.
        assertNull(statementRange(StatementDatePreset.CUSTOM, "2026-02-01", "2026-01-31"))
    }
}
