/*
 * Composes AppShell directly without stub servers and with a repository whose token provider
 * throws, so every dashboard load fails at once. A tracker records telemetry, and the test follows
 * bottom bar selection, the single tab-switch event and the first-visit spotlight guide on the
 * Wallets tab, whose completion ends up in AppUiPreferencesStore.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryEvent
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.composeRules
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.model.WorkspaceRole
import com.garleza.superapp.preferences.AppThemeMode
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.security.AppSecuritySettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = composeRules(compose, stubs = false)

    @Test
    fun bottomBarSwitchesTabsAndStartsTheTabsGuide() {
        val events = mutableListOf<TelemetryEvent>()
        // Keeps every event in order so the tab switch can be picked out with single.
        val tracker = object : AnalyticsTracker {
            override fun track(event: TelemetryEvent) {
                events += event
            }
        }
        // Signed out: the dashboard load fails at once and the shell keeps its frame.
        val repository = CustomerDashboardRepository(CoreApiClient("https://api.test.platform.example/api/v1", { error("signed out") }))
        // Approval callback that runs the approved action at once, so gated actions go through
        // without a prompt.
        val approve: (String, () -> Unit) -> Unit = { _, onApproved -> onApproved() }
        compose.setContent {
            MaterialTheme {
                // Arguments are positional and must follow AppShell's parameter order exactly.
                AppShell(
                    repository, false, {}, false, {}, null, {}, null, {}, {}, emptyList(), {}, {}, null,
                    approve, approve, "Ann", "0700000001", "A", null, "https://api.test.platform.example/api/v1",
                    { null }, false, false, listOf(WorkspaceRole.CUSTOMER), WorkspaceRole.CUSTOMER, false, {},
                    tracker, AppSecuritySettings(true, false), {}, { null }, {}, { null }, AppThemeMode.SYSTEM, {},
                    approve, {}, {}, emptySet(),
                )
            }
        }
        // isSelectable picks the bottom bar item rather than any other node reading "Home".
        val home = compose.onNode(hasText("Home") and isSelectable())
        val wallets = compose.onNode(hasText("Wallets") and isSelectable())
        home.assertIsSelected()
        wallets.assertIsNotSelected()

        wallets.performClick()

        wallets.assertIsSelected()
        home.assertIsNotSelected()
        // single fails unless exactly one tab-switch event was sent; its metadata names the bottom
        // bar as source and home as the surface left.
        val switch = events.single { it.target == AppTelemetryTarget.TAB_SWITCH }
        assertEquals("bottom_nav", switch.metadata[AppTelemetryMetadata.SOURCE])
        assertEquals("home", switch.metadata[AppTelemetryMetadata.FROM_SURFACE])

        // A first visit starts the tab's spotlight guide: Next walks it, Skip ends it for good.
        compose.onNodeWithText("Step 1 of 3").assertExists()
        // Next moves to the second step, titled "Move your money".
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Move your money").assertExists()
        // Skip closes the guide before its last step.
        compose.onNodeWithText("Skip").performClick()
        compose.onNodeWithText("Step 2 of 3").assertDoesNotExist()
        // Completion is stored under the tab key "WALLET", so the guide won't start again on the
        // next visit.
        assertTrue(AppUiPreferencesStore(ApplicationProvider.getApplicationContext()).readCustomerTabGuideCompleted("WALLET"))
    }
}
