/*
 * Drives the home screen through MainActivity against the stub servers. One test registers a
 * handler that fails the wallet calls until a flag is cleared, then checks the error state, the
 * retry and the header refresh. The other checks that the initials in the header open the profile.
 * Requests that are not failed go to CoreApiStub.handle.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.garleza.stubs.CoreApiStub
import com.garleza.stubs.StubCall
import com.garleza.stubs.StubServers
import com.garleza.stubs.StubServersRule
import com.garleza.stubs.stubError
import com.garleza.superapp.MainActivity
import com.garleza.superapp.click
import com.garleza.superapp.createPin
import com.garleza.superapp.customerRepository
import com.garleza.superapp.signIn
import com.garleza.superapp.signInToShell
import com.garleza.superapp.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** From the start: the home retries a dashboard that failed to load, its refresh shows a new balance, its avatar opens the profile. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeRefreshJobTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServersRule()).around(compose)

    /**
     * The stub handler reads this flag on the server's thread while the test thread writes it, so
     * the field is volatile and the change is seen.
     */
    @Volatile
    private var walletsDown = true

    @Test
    fun homeRetriesAFailedDashboardAndRefreshesTheBalance() {
        // The core API answers 503 for the wallet calls while they are down.
        StubServers.register(StubServers.CORE_API_HOST) { exchange ->
            if (walletsDown && exchange.requestURI.path.startsWith("/api/v1/wallets")) {
                StubCall(exchange).reply(503, stubError("service_unavailable", "Wallets are briefly unavailable."))
            } else {
                CoreApiStub.handle(exchange)
            }
        }
        compose.signIn("thandi", "Thandi#2024")
        compose.createPin("2580")
        compose.waitForText("Your dashboard is not available right now.")

        // The flag is cleared before Retry so that the retried wallet calls succeed.
        walletsDown = false
        compose.click("Retry")
        compose.waitForText("SZL 4,044.50")

        // Sipho sends Thandi E120; the header's refresh shows it.
        runBlocking {
            // The transfer is made through a second customer's repository outside the UI, so only
            // a refresh can show it: 4,044.50 + 120 = 4,164.50.
            customerRepository("sipho")
                .sendMoney("+26876123456", "120.00", null, null, "1357", "home-refresh-1")
        }
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.waitForText("SZL 4,164.50")
    }

    @Test
    fun homeHeaderShowsTheCustomersInitialsAndOpensTheProfile() {
        compose.signInToShell()
        // "TD" is the initials text in the header.
        compose.click("TD")
        compose.waitForText("Sign out")
    }
}
