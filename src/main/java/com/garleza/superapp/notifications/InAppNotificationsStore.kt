package com.garleza.superapp.notifications

import android.content.Context
import java.time.Instant
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The in-app notification list, kept on the device in SharedPreferences as JSON, so it survives
 * restarts and is shared by the messaging service and the screens of the same process.
 */
class InAppNotificationsStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Puts the notification in its place, newest createdAt first. One with the same id replaces the
     * earlier copy, so a push delivered twice shows once.
     */
    fun add(notification: InAppNotification) = synchronized(LOCK) {
        write(listOf(notification) + load().filterNot { it.id == notification.id })
    }

    /** The stored list, newest createdAt first (each write keeps that order). Unreadable data reads as empty. */
    fun load(): List<InAppNotification> = synchronized(LOCK) {
        val raw = prefs.getString(KEY_ITEMS, null) ?: return emptyList()
        runCatching { json.decodeFromString(serializer, raw) }.getOrDefault(emptyList())
    }

    /** Re-reads the list, newest createdAt first; a push may carry an earlier time than one already stored. */
    fun refresh(): List<InAppNotification> = load().newestFirst()

    fun markAllRead() = synchronized(LOCK) {
        write(load().map { it.copy(isRead = true) })
    }

    fun clear() = synchronized(LOCK) {
        prefs.edit().remove(KEY_ITEMS).apply()
    }

    private fun write(items: List<InAppNotification>) {
        prefs.edit().putString(KEY_ITEMS, json.encodeToString(serializer, items.newestFirst())).apply()
    }

    private fun List<InAppNotification>.newestFirst() =
        sortedByDescending { runCatching { Instant.parse(it.createdAt) }.getOrDefault(Instant.EPOCH) }

    private companion object {
        const val PREFS_NAME = "emali2_in_app_notifications"
        const val KEY_ITEMS = "items"
        val LOCK = Any()
        val json = Json { ignoreUnknownKeys = true }
        val serializer = ListSerializer(InAppNotification.serializer())
    }
}
