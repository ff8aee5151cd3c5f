package com.garleza.superapp.notifications

import android.content.Intent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.platform.app.InstrumentationRegistry
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.MainActivity
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** From the start: the extras of tapped notifications open their screens in the signed-in app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NotificationTapJobTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServersRule()).around(compose)

    private fun waitForText(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** A tapped notification reaches the running app as a new intent. */
    private fun tap(intent: Intent) = compose.activityRule.scenario.onActivity {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent.setClass(it, MainActivity::class.java))
    }

    @Test
    fun notificationTapsOpenTheApprovalTheConsentRequestsAndTheList() {
        compose.onNode(hasSetTextAction() and hasText("Phone number or email")).performTextInput("thandi")
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("Thandi#2024")
        compose.onNode(hasClickAction() and hasText("Sign in")).performClick()
        waitForText("Create your service PIN")
        repeat(2) { "2580".forEach { digit -> compose.onNode(hasClickAction() and hasText(digit.toString())).performClick() } }
        waitForText("SZL 4,044.50")
        tap(Intent("com.garleza.superapp.action.OPEN_APPROVAL").putExtra("authorizationRequestId", "auth-7f2"))
        waitForText("Authorization updated.")
        compose.onNodeWithText("BILL_PAYMENT").assertExists()
        assertNull(compose.activity.openApprovalRequestIdOnLaunch.value)

        tap(Intent().putExtra(NotificationRuntime.EXTRA_OPEN_CONSENT_REQUESTS, true))
        compose.onNode(hasText("Profile") and isSelectable()).assertIsSelected()
        waitForText("auditor.nkosi")

        tap(Intent().putExtra(NotificationRuntime.EXTRA_OPEN_NOTIFICATIONS, true))
        waitForText("Mark all read")
    }
}
