package com.garleza.superapp.notifications

import android.content.Intent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.platform.app.InstrumentationRegistry
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.MainActivity
import com.garleza.superapp.createPin
import com.garleza.superapp.signIn
import com.garleza.superapp.waitForText
import com.garleza.superapp.waitOrShow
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

    /**
     * A tapped notification reaches the running app as a new intent, which the app takes as its own. The
     * launch intent is put back after, as ActivityScenario follows the activity by its action and categories.
     */
    private fun tap(intent: Intent) = compose.activityRule.scenario.onActivity {
        val launch = it.intent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent.setClass(it, MainActivity::class.java))
        it.intent = launch
    }

    @Test
    fun notificationTapsOpenTheApprovalTheConsentRequestsAndTheList() {
        compose.signIn("thandi", "Thandi#2024")
        compose.createPin("2580")
        compose.waitForText("SZL 4,044.50")

        // OPEN_APPROVAL: the services hub's approvals list shows the request and reports the launch handled.
        tap(Intent("com.garleza.superapp.action.OPEN_APPROVAL").putExtra(NotificationRuntime.EXTRA_AUTHORIZATION_REQUEST_ID, "auth-7f2"))
        compose.waitForText("BILL_PAYMENT")
        compose.waitOrShow("the approval launch reported handled") { compose.activity.openApprovalRequestIdOnLaunch.value == null }

        tap(Intent().putExtra(NotificationRuntime.EXTRA_OPEN_CONSENT_REQUESTS, true))
        compose.onNode(hasText("Profile") and isSelectable()).assertIsSelected()
        compose.waitForText("auditor.nkosi")

        tap(Intent().putExtra(NotificationRuntime.EXTRA_OPEN_NOTIFICATIONS, true))
        compose.waitForText("Mark all read")
    }
}
