package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.NotificationItemView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.notifications.NotificationCategory
import java.math.RoundingMode
import java.time.Instant
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * Helpers that the pieces of every tab share: the shell's refresh, the money and label formats,
 * and the in-app notification list.
 */

/**
 * Records the tap that asked for a refresh and reloads the dashboard, tagged with its surface, the
 * reason and an id of its own (the narrowest loader type, so every caller's loader fits).
 */
internal fun requestRefresh(
    analyticsTracker: AnalyticsTracker,
    scope: CoroutineScope,
    loadDashboard: suspend (TelemetrySurface, String, String) -> Unit,
    surface: TelemetrySurface,
    reason: String,
) {
    analyticsTracker.track(surface = surface, action = TelemetryAction.CLICK, target = reason)
    scope.launch { loadDashboard(surface, reason, UUID.randomUUID().toString()) }
}

/** A label on the left and its value on the right, as the cards of the service screens list them. */
@Composable
internal fun MetricRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            label,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.62f),
        )
        Text(value, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
    }
}

/** "SZL 1,250.50": two decimals with grouping; an amount that is not a number shows as "-". */
internal fun money(amount: String?, currency: String?): String {
    val value = amount?.trim()?.toBigDecimalOrNull() ?: return "-"
    return "${firstNonBlank(currency, "SZL")} ${String.format(Locale.US, "%,.2f", value)}"
}

/** "SZL 1,251": rounded to whole units with grouping; text that is not a number is shown as given. */
internal fun formatMoneyNoDecimals(currency: String, amount: String): String {
    val value = amount.trim().toBigDecimalOrNull()?.setScale(0, RoundingMode.HALF_UP)
        ?: return "$currency ${amount.trim()}".trim()
    return "$currency ${String.format(Locale.US, "%,d", value.toBigInteger())}".trim()
}

/**
 * The error text to show the user: the client already words the server's answers, so a plain
 * sentence passes; blank text and technical text (exception names, JSON or HTML bodies, network
 * internals) give the fallback.
 */
internal fun sanitizeErrorMessage(context: Context?, raw: String?, fallback: String): String {
    val message = raw?.trim().orEmpty()
    val technical = message.isEmpty() ||
        message.length > 220 ||
        message.startsWith("{") ||
        message.startsWith("<") ||
        listOf("Exception", "java.", "kotlin.", "okhttp", "Unable to resolve host", "failed to connect", "timeout")
            .any { message.contains(it, ignoreCase = true) }
    return if (technical) fallback else message
}

/** The first value that is not blank, trimmed; null when all are blank. */
internal fun firstNonBlank(vararg values: String?): String? =
    values.firstOrNull { !it.isNullOrBlank() }?.trim()

/** Stores a TRANSACTION notification for a completed payment and shows the updated list. */
internal fun addTransactionNotification(
    context: Context,
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
    category: String,
    transaction: TransactionView,
    text: String,
) {
    val amount = transaction.amount?.takeIf { it.isNotBlank() }?.let { money(it, transaction.currency) }
    val message = listOfNotNull(text, amount, transaction.receiptNumber?.takeIf { it.isNotBlank() })
        .joinToString(" · ")
    notificationsStore.add(InAppNotification.now(category, message, NotificationCategory.TRANSACTION))
    notifications.value = notificationsStore.refresh()
}

/**
 * Merges the core API's notification history into the stored list: a notification the server
 * returns is stored under its id (read when either side has it read), stored ones the server no
 * longer returns stay, and the list shows newest first.
 */
internal fun mergeNotificationHistory(
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
    backendNotifications: List<NotificationItemView>,
) {
    val stored = notificationsStore.load().associateBy { it.id }
    backendNotifications.forEach { item ->
        val id = item.id?.takeIf { it.isNotBlank() } ?: return@forEach
        val local = stored[id]
        val merged = InAppNotification(
            id = id,
            title = firstNonBlank(item.title, local?.title).orEmpty(),
            message = firstNonBlank(item.message, local?.message).orEmpty(),
            createdAt = firstNonBlank(item.timestamp, local?.createdAt) ?: Instant.now().toString(),
            category = NotificationCategory.entries.firstOrNull { it.name.equals(item.category?.trim(), ignoreCase = true) }
                ?: local?.category
                ?: NotificationCategory.SYSTEM,
            isRead = item.read == true || local?.isRead == true,
        )
        if (merged != local) notificationsStore.add(merged)
    }
    notifications.value = notificationsStore.refresh()
}
