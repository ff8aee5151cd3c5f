package com.garleza.superapp.notifications

import android.app.NotificationManager
import android.os.Bundle
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.MainActivity
import com.garleza.superapp.customerRepository
import com.garleza.superapp.signInToShell
import com.garleza.superapp.waitForText
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** From the start: sign in, the home tab, a push handled by the messaging service, the extras of tapped notifications. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PushAndLaunchJobTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServersRule()).around(compose)

    @Test
    fun signedInHomeReceivesAPushThatIsStoredShownAndPostedToOpenTheList() = runBlocking<Unit> {
        compose.signInToShell()
        // Sipho really sends the money the push tells of.
        customerRepository("sipho")
            .sendMoney("+26876123456", "120.00", null, null, "1357", "push-job-1")

        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The customer allowed notifications when the system asked.
        shadowOf(context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val controller = Robolectric.buildService(EmaliFirebaseMessagingService::class.java).create()
        controller.get().onMessageReceived(
            RemoteMessage(Bundle().apply {
                putString("id", "push-1")
                putString("title", "Money received")
                putString("message", "Sipho sent you E120.00")
                putString("category", "payment")
            }),
        )
        controller.destroy()
        assertEquals(NotificationCategory.TRANSACTION, InAppNotificationsStore(context).load().single { it.id == "push-1" }.category)

        // The shell got the broadcast: the home reloads, the bell counts the push and the list shows it.
        compose.waitForText("SZL 4,164.50")
        compose.onNodeWithContentDescription("unread", substring = true).performClick()
        compose.waitForText("Sipho sent you E120.00")

        // The posted notification's tap opens the notification list.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertTrue(tap.getBooleanExtra(NotificationRuntime.EXTRA_OPEN_NOTIFICATIONS, false))
        assertEquals("push-1", tap.getStringExtra(NotificationRuntime.EXTRA_NOTIFICATION_ID))
    }
}
