/*
 * Checks that InAppNotificationsStore persists notifications so that new instances on the same
 * context see them newest first. An added notification with an existing id replaces the older
 * copy. Read flags and a clear also carry over to later instances.
 */
package com.garleza.superapp.notifications

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InAppNotificationsStoreTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Every item is a TRANSACTION notification whose title and message derive from its id.
     */
    private fun item(id: String, createdAt: String) =
        InAppNotification(id, "Title $id", "Message $id", createdAt, NotificationCategory.TRANSACTION)

    @Test
    fun addedNotificationsPersistNewestFirstAndReadStateAndClearSurviveReopening() {
        val store = InAppNotificationsStore(context)
        store.add(item("a", "2026-01-01T10:00:00Z"))
        // The time carries fractional seconds.
        store.add(item("b", "2026-01-01T12:00:00.500Z"))
        // A late push carrying an older time, and a repeat of "a" that replaces the first copy.
        store.add(item("c", "2026-01-01T11:00:00Z"))
        store.add(item("a", "2026-01-01T10:00:00Z").copy(title = "again"))

        val reopened = InAppNotificationsStore(context)
        // b (12:00) comes before c (11:00) and a (10:00), and the repeat of a appears once.
        assertEquals(listOf("b", "c", "a"), reopened.load().map { it.id })
        // refresh returns the same list as load.
        assertEquals(reopened.load(), reopened.refresh())
        assertEquals("again", reopened.load().last().title)
        assertTrue(reopened.load().none { it.isRead })

        reopened.markAllRead()
        // A fresh instance sees every item marked read.
        assertTrue(InAppNotificationsStore(context).load().all { it.isRead })
        assertEquals(listOf("b", "c", "a"), InAppNotificationsStore(context).load().map { it.id })

        reopened.clear()
        // After clear, a fresh instance's refresh returns an empty list.
        assertEquals(emptyList<InAppNotification>(), InAppNotificationsStore(context).refresh())
    }
}
