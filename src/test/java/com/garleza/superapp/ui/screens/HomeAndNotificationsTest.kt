/*
 * Renders AppShell directly, without MainActivity, on the seeded customer's repository to check
 * the home tab and the notification list. shell() builds the shell with an analytics tracker that
 * discards events and approval callbacks that approve at once; its flag decides whether the
 * notification list opens first. Data loads asynchronously from the stub servers, so the local
 * waitForText polls for up to 60 s before asserting.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.garleza.superapp.CORE_API
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryEvent
import com.garleza.superapp.composeRules
import com.garleza.superapp.customerRepository
import com.garleza.superapp.model.WorkspaceRole
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.notifications.NotificationCategory
import com.garleza.superapp.preferences.AppThemeMode
import com.garleza.superapp.security.AppSecuritySettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home tab and the notification list, in the shell, against the core API stand-in as thandi. */
@RunWith(RobolectricTestRunner::class)
class HomeAndNotificationsTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = composeRules(compose)

    private val repository = customerRepository("thandi")

    private fun shell(openNotifications: Boolean = false) {
        val tracker = object : AnalyticsTracker {
            override fun track(event: TelemetryEvent) = Unit
        }
        // Calls onApproved straight away, so any step gated by an approval goes ahead without a
        // prompt.
        val approve: (String, () -> Unit) -> Unit = { _, onApproved -> onApproved() }
        compose.setContent {
            MaterialTheme {
                // Arguments are positional, and their order must match AppShell's parameter list.
                AppShell(
                    repository, openNotifications, {}, false, {}, null, {}, null, {}, {}, emptyList(), {}, {}, null,
                    approve, approve, "Thandi", "+26876123456", "TD", null, CORE_API,
                    { null }, true, true, listOf(WorkspaceRole.CUSTOMER), WorkspaceRole.CUSTOMER, false, {},
                    tracker, AppSecuritySettings(true, false), {}, { null }, {}, { null }, AppThemeMode.SYSTEM, {},
                    approve, {}, {}, emptySet(),
                )
            }
        }
    }

    private fun waitForText(text: String) = compose.waitUntil(60_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun homeShowsTheDashboardWalksTheGuideAndOpensADeal() {
        shell()
        // The guide greets a customer who has not finished it; Next walks on, Skip ends it.
        compose.onNodeWithText("Welcome to eMali").assertExists()
        // Next moves to the second of five steps; Skip then ends the guide entirely.
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Step 2 of 5").assertExists()
        compose.onNodeWithText("Skip tour").performClick()
        compose.onNodeWithText("Step 2 of 5").assertDoesNotExist()

        // Opening balance 1500 + 3200 − 453 − 202.50 on the main wallet; then the supplementary load.
        waitForText("SZL 4,044.50")
        waitForText("Free sends this weekend")
        compose.onNodeWithText("Rent").assertExists()
        compose.onNodeWithText("Back-to-school cashback").assertDoesNotExist()
        compose.onNodeWithText("Salary from Lubombo Traders").assertExists()

        // Hiding balances removes the exact amount text, so the formatted balance no longer exists
        // as a node.
        compose.onNodeWithContentDescription("Show or hide balances").performClick()
        compose.onNodeWithText("SZL 4,044.50").assertDoesNotExist()

        // The deal links to send money: the pay tab opens.
        compose.onNodeWithText("Send now").performScrollTo().performClick()
        // The Pay tab is matched by text and selectability, so it is the tab item that must be
        // selected.
        compose.onNode(hasText("Pay") and isSelectable()).assertIsSelected()
    }

    @Test
    fun notificationsMergeTheServerHistoryMarkReadAndClear() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The local store is filled before the shell is rendered, so the list has a local entry to
        // merge with the server history.
        val store = InAppNotificationsStore(context)
        store.add(InAppNotification.now("Airtime bought", "E10 airtime", NotificationCategory.TRANSACTION))
        // The launch extra open_notifications opens the list.
        shell(openNotifications = true)

        // A server-only item appearing shows that the server history has loaded.
        waitForText("New sign-in")
        compose.onNodeWithText("Airtime bought").assertExists()
        compose.onNodeWithText("Salary from Lubombo Traders · SZL 3200.00").assertExists()
        // The Security filter hides the transaction-category local entry; All brings everything
        // back before marking read.
        compose.onNodeWithText("Security").performClick()
        compose.onNodeWithText("Airtime bought").assertDoesNotExist()
        compose.onNodeWithText("All").performClick()

        compose.onNodeWithText("Mark all read").performClick()
        // Polls the server through the repository until every item on the first page of 50 is
        // marked read; the local store is checked afterwards.
        compose.waitUntil(60_000) { runBlocking { repository.getMyNotifications(0, 50).items.all { it.read == true } } }
        assertTrue(store.load().all { it.isRead })

        // Clear empties both the shown list and the stored local entries.
        compose.onNodeWithText("Clear").performClick()
        compose.onNodeWithText("No notifications yet.").assertExists()
        assertEquals(emptyList<InAppNotification>(), store.load())
    }
}
