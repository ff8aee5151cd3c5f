package com.garleza.superapp.ui.screens

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.garleza.stubs.StubJwt
import com.garleza.stubs.StubServersRule
import com.garleza.stubs.json
import com.garleza.superapp.MainActivity
import com.garleza.superapp.api.CoreApiClient
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Loans, budgets, rewards and deals, each from the start: signed in, through the services tab,
 * money seen moving. One class a job, so each starts the app in a fresh test JVM.
 */
@RunWith(RobolectricTestRunner::class)
abstract class GrowthServicesJobTest {
    protected val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServersRule()).around(compose)

    protected fun waitForText(text: String) = try {
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        val texts = compose.onAllNodes(androidx.compose.ui.test.isRoot().not()).fetchSemanticsNodes()
            .flatMap { it.config.getOrElse(androidx.compose.ui.semantics.SemanticsProperties.Text) { emptyList() } }.map { it.text }
        throw AssertionError("'$text' not shown; the screen: $texts", e)
    }
    protected fun gone(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()
    }
    protected fun click(text: String) = compose.onAllNodes(hasClickAction() and hasText(text)).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    protected fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).apply { runCatching { performScrollTo() } }.performTextReplacement(text)

    /** Thandi's main wallet balance in the core API stand-in. */
    protected fun balance(): BigDecimal = runBlocking {
        val token = StubJwt.unsigned(json("preferred_username" to "thandi"))
        BigDecimal(CoreApiClient("https://api.test.platform.example/api/v1", { token }).getWallets().first().balance!!)
    }
    protected fun pin(digits: String = "2580") = digits.forEach { compose.onNode(hasClickAction() and hasText(it.toString())).performClick() }

    protected fun signIn() {
        compose.onNode(hasSetTextAction() and hasText("Phone number or email")).performTextInput("thandi")
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("Thandi#2024")
        compose.onNode(hasClickAction() and hasText("Sign in")).performClick()
        waitForText("Create your service PIN")
        repeat(2) { pin() }
        waitForText("Skip tour")
        click("Skip tour")
    }

    protected fun openService(title: String) {
        click("Services")
        waitForText(title)
        click(title)
    }

}

class BudgetsJobTest : GrowthServicesJobTest() {
    @Test
    fun budgetsListWithSummaryCreateEditDelete() {
        signIn()
        openService("Budget Management")
        waitForText("Bill payment")
        type("Category", "Airtime")
        type("Limit amount", "100")
        click("Weekly")
        click("Create budget")
        waitForText("Budget created.")
        waitForText("SZL 700.00") // budgeted in the summary: 600 + 100
        compose.onAllNodes(hasClickAction() and hasText("Edit"))[1].performScrollTo().performClick()
        type("Edit limit", "150")
        click("Save budget")
        waitForText("Budget updated.")
        waitForText("SZL 750.00")
        compose.onAllNodes(hasClickAction() and hasText("Remove"))[1].performScrollTo().performClick()
        waitForText("Budget removed.")
        gone("SZL 750.00")
    }

}
