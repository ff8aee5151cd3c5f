/*
 * Checks the plain rules behind the notification list and the home screen. These are how server
 * history merges with locally stored notifications, how a deal link maps to an in-app route, and
 * how money labels are formatted. The merge test uses a real InAppNotificationsStore in the
 * Robolectric application context and a state holder for the shown list.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.garleza.superapp.api.NotificationItemView
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.notifications.NotificationCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationAndHomeRulesTest {
    @Test
    fun historyMergeKeepsLocalOnesMapsCategoriesAndKeepsEitherSidesReadMark() {
        val store = InAppNotificationsStore(ApplicationProvider.getApplicationContext())
        store.add(InAppNotification("local", "Airtime", "E10", "2026-01-03T10:00:00Z", NotificationCategory.TRANSACTION))
        // "both" exists locally as already read and also comes from the server as unread, so the
        // merge must settle both its content and its read mark.
        store.add(InAppNotification("both", "Old title", "Old", "2026-01-01T10:00:00Z", NotificationCategory.SYSTEM, isRead = true))
        val shown = mutableStateOf<List<InAppNotification>>(emptyList())

        mergeNotificationHistory(
            store,
            shown,
            listOf(
                NotificationItemView(id = "both", title = "Payment sent", message = "E50", category = "transaction", timestamp = "2026-01-01T10:00:00Z", read = false),
                NotificationItemView(id = "srv", title = "New sign-in", message = "New phone", category = " SECURITY ", timestamp = "2026-01-02T10:00:00Z"),
                NotificationItemView(id = "odd", title = "Hello", message = "Hi", category = "promo", timestamp = "2026-01-04T10:00:00Z"),
                NotificationItemView(id = " ", title = "No id"),
            ),
        )

        // The list is ordered newest first by timestamp: odd, local, srv, then both. The server
        // item with a blank id is dropped, and the local-only entry is kept.
        assertEquals(listOf("odd", "local", "srv", "both"), shown.value.map { it.id })
        val byId = shown.value.associateBy { it.id }
        assertEquals(NotificationCategory.TRANSACTION, byId.getValue("both").category)
        assertEquals("Payment sent", byId.getValue("both").title)
        // The server's title and category win, but the entry stays read because one side had
        // marked it read.
        assertEquals(true, byId.getValue("both").isRead)
        // Categories are trimmed and matched regardless of case; an unknown one such as "promo"
        // falls back to SYSTEM.
        assertEquals(NotificationCategory.SECURITY, byId.getValue("srv").category)
        assertEquals(NotificationCategory.SYSTEM, byId.getValue("odd").category)
        // The merged list is also written back to the store.
        assertEquals(shown.value, store.refresh())
    }

    @Test
    fun dealLinksNameTheLongestRouteTheyStartWith() {
        // The longer send-money route wins over the shorter pay route, and the query string does
        // not prevent the match.
        assertEquals(InternalDeepLinkRoute.PAY_SEND_MONEY, internalDeepLinkRoute("emali://pay/send-money?amount=5"))
        assertEquals(InternalDeepLinkRoute.PAY_BILL, internalDeepLinkRoute("emali://pay/bill"))
        assertEquals(InternalDeepLinkRoute.SERVICES, internalDeepLinkRoute("emali://services/deals"))
        // A link that only shares letters with a route, and a null link, both name no route.
        assertNull(internalDeepLinkRoute("emali://payments"))
        assertNull(internalDeepLinkRoute(null))
    }

    @Test
    fun moneyLabelsGroupRoundAndShowADashForNoNumber() {
        // With a null currency the label still reads SZL. Amounts are grouped by thousands and
        // padded to two decimals.
        assertEquals("SZL 1,250.50", money("1250.5", null))
        assertEquals("-", money("n/a", "SZL"))
        // The whole-unit form rounds 1250.50 up to 1,251.
        assertEquals("E 1,251", formatMoneyNoDecimals("E", "1250.50"))
    }
}
