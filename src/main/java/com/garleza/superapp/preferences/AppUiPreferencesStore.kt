/*
 * Persists UI settings, onboarding-guide flags and two capped, most-recent-first lists (recent
 * agents and payment favorites) in one private SharedPreferences file. Scalar settings are read
 * with a default and written straight back, with string values trimmed and blank ones replaced by
 * a default or treated as absent. The two lists are stored as JSON arrays under keys built from a
 * caller-supplied scope, so each scope keeps its own list. Each list write reads and normalizes
 * the current list, puts the new entry in front, drops duplicates by identifier ignoring case,
 * trims to the cap and saves with apply().
 */
package com.garleza.superapp.preferences

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class AppUiPreferencesStore(context: Context) {

    /**
     * All values share this one file. Every writer commits with apply(), which updates the
     * in-memory map at once and writes to disk in the background, so a read right after a write
     * sees the new value.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("emali2_ui_prefs", Context.MODE_PRIVATE)

    /**
     * ignoreUnknownKeys lets stored entries with fields unknown to the item classes still decode
     * instead of failing the whole list. explicitNulls = false leaves null fields out of the
     * stored JSON and reads missing nullable fields back as null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * Balances are shown until a false value has been written.
     */
    fun readBalanceVisibility(): Boolean = prefs.getBoolean(KEY_SHOW_BALANCES, true)

    fun writeBalanceVisibility(visible: Boolean) {
        prefs.edit().putBoolean(KEY_SHOW_BALANCES, visible).apply()
    }

    fun readThemeMode(): AppThemeMode {
        // A missing or blank stored value yields SYSTEM before any matching is tried.
        val raw = prefs.getString(KEY_THEME_MODE, null)?.trim()?.takeIf { it.isNotBlank() } ?: return AppThemeMode.SYSTEM
        // The stored text is uppercased before comparison with entry names, so " dark " would
        // match an entry named DARK. Text that names no entry also falls back to SYSTEM.
        return AppThemeMode.entries.firstOrNull { it.name == raw.uppercase() } ?: AppThemeMode.SYSTEM
    }

    fun writeThemeMode(themeMode: AppThemeMode) {
        prefs.edit().putString(KEY_THEME_MODE, themeMode.name).apply()
    }

    fun readCurrencyCode(): String {
        // Both a missing key and a stored blank value resolve to DEFAULT_CURRENCY.
        return prefs.getString(KEY_CURRENCY_CODE, DEFAULT_CURRENCY)?.ifBlank { DEFAULT_CURRENCY } ?: DEFAULT_CURRENCY
    }

    fun writeCurrencyCode(currencyCode: String) {
        // Input is trimmed before saving, and blank input stores DEFAULT_CURRENCY rather than the
        // blank text.
        prefs.edit().putString(KEY_CURRENCY_CODE, currencyCode.trim().ifBlank { DEFAULT_CURRENCY }).apply()
    }

    fun readDateFormat(): String {
        return prefs.getString(KEY_DATE_FORMAT, DEFAULT_DATE_FORMAT)?.ifBlank { DEFAULT_DATE_FORMAT } ?: DEFAULT_DATE_FORMAT
    }

    fun writeDateFormat(format: String) {
        // Uses the same trim-and-default rule as the currency writer.
        prefs.edit().putString(KEY_DATE_FORMAT, format.trim().ifBlank { DEFAULT_DATE_FORMAT }).apply()
    }

    fun readProfileImageUrl(): String? {
        // Blank stored text reads as null, so callers only need a null check to know that no URL
        // is set.
        return prefs.getString(KEY_PROFILE_IMAGE_URL, null)?.trim()?.takeIf { it.isNotBlank() }
    }

    fun writeProfileImageUrl(imageUrl: String?) {
        val normalizedValue = imageUrl?.trim()?.takeIf { it.isNotBlank() }
        // Null or blank input stores null, which SharedPreferences treats as removing the key.
        prefs.edit().putString(KEY_PROFILE_IMAGE_URL, normalizedValue).apply()
    }

    fun readProfileImageDataUri(): String? {
        return prefs.getString(KEY_PROFILE_IMAGE_DATA_URI, null)?.trim()?.takeIf { it.isNotBlank() }
    }

    fun writeProfileImageDataUri(dataUri: String?) {
        // Uses the same normalization as the URL writer. The two image fields are stored under
        // separate keys, and neither writer clears the other.
        val normalizedValue = dataUri?.trim()?.takeIf { it.isNotBlank() }
        prefs.edit().putString(KEY_PROFILE_IMAGE_DATA_URI, normalizedValue).apply()
    }

    fun readCustomerHomeGuideCompleted(): Boolean {
        // A guide flag that was never written reads as not completed.
        return prefs.getBoolean(KEY_CUSTOMER_HOME_GUIDE_COMPLETED, false)
    }

    fun writeCustomerHomeGuideCompleted(completed: Boolean) {
        prefs.edit().putBoolean(KEY_CUSTOMER_HOME_GUIDE_COMPLETED, completed).apply()
    }

    fun readCustomerCrossPageGuideCompleted(): Boolean {
        return prefs.getBoolean(KEY_CUSTOMER_CROSS_PAGE_GUIDE_COMPLETED, false)
    }

    fun writeCustomerCrossPageGuideCompleted(completed: Boolean) {
        prefs.edit().putBoolean(KEY_CUSTOMER_CROSS_PAGE_GUIDE_COMPLETED, completed).apply()
    }

    fun readCustomerTabGuideCompleted(tabName: String): Boolean {
        // Each tab name maps to its own flag through customerTabGuideKey, so completing one tab's
        // guide leaves the others unset. Names that differ only in case share a flag.
        return prefs.getBoolean(customerTabGuideKey(tabName), false)
    }

    fun writeCustomerTabGuideCompleted(tabName: String, completed: Boolean) {
        prefs.edit().putBoolean(customerTabGuideKey(tabName), completed).apply()
    }

    fun readRecentAgents(scopeKey: String?): List<RecentAgentPreferenceItem> {
        // A missing or blank stored string means there is no history.
        val raw = prefs.getString(recentAgentsKey(scopeKey), null)?.trim()?.takeIf { it.isNotBlank() } ?: return emptyList()
        // Corrupt or mismatched JSON is caught by runCatching and read as an empty list. A bad
        // value therefore hides the history until the next rememberRecentAgent call overwrites it.
        return runCatching { json.decodeFromString<List<RecentAgentPreferenceItem>>(raw) }
            .getOrDefault(emptyList())
            .mapNotNull { item ->
                val identifier = item.agentIdentifier.trim().takeIf { it.isNotBlank() } ?: return@mapNotNull null
                // Entries with a blank identifier were dropped just above. Here the name falls
                // back to the identifier and blank optional fields become null, and take then caps
                // the result at MAX_RECENT_AGENTS even if more were stored.
                item.copy(
                    agentIdentifier = identifier,
                    agentName = item.agentName.trim().ifBlank { identifier },
                    agentMsisdn = item.agentMsisdn?.trim()?.takeIf { it.isNotBlank() },
                    lastUsedAt = item.lastUsedAt?.trim()?.takeIf { it.isNotBlank() },
                )
            }
            .take(MAX_RECENT_AGENTS)
    }

    /**
     * Returns the list as saved, so callers can refresh without a second read.
     */
    fun rememberRecentAgent(scopeKey: String?, agent: RecentAgentPreferenceItem): List<RecentAgentPreferenceItem> {
        // An agent whose identifier is blank after trimming is not stored. The call then returns
        // the current list and writes nothing.
        val normalizedAgent = agent.let {
            val identifier = it.agentIdentifier.trim().takeIf { value -> value.isNotBlank() }
            it.copy(
                agentIdentifier = identifier.orEmpty(),
                agentName = it.agentName.trim().ifBlank { identifier.orEmpty() },
                agentMsisdn = it.agentMsisdn?.trim()?.takeIf { value -> value.isNotBlank() },
                lastUsedAt = it.lastUsedAt?.trim()?.takeIf { value -> value.isNotBlank() },
            )
        }.takeIf { it.agentIdentifier.isNotBlank() } ?: return readRecentAgents(scopeKey)
        // The new agent goes first, and any older entry with the same identifier (ignoring case)
        // is removed; then at most MAX_RECENT_AGENTS - 1 others are kept. With six saved agents A
        // to F, remembering G gives G,A,B,C,D,E and drops F, while remembering c instead gives
        // c,A,B,D,E,F.
        val updated = listOf(normalizedAgent) + readRecentAgents(scopeKey)
            .filterNot { it.agentIdentifier.equals(normalizedAgent.agentIdentifier, ignoreCase = true) }
            .take(MAX_RECENT_AGENTS - 1)
        prefs.edit()
            .putString(recentAgentsKey(scopeKey), json.encodeToString(updated))
            .apply()
        return updated
    }

    fun readPaymentFavorites(scopeKey: String?): List<PaymentFavoritePreferenceItem> {
        val raw = prefs.getString(paymentFavoritesKey(scopeKey), null)?.trim()?.takeIf { it.isNotBlank() } ?: return emptyList()
        return runCatching { json.decodeFromString<List<PaymentFavoritePreferenceItem>>(raw) }
            .getOrDefault(emptyList())
            .mapNotNull { favorite ->
                val id = favorite.id.trim().takeIf { it.isNotBlank() } ?: return@mapNotNull null
                val flow = favorite.flow.trim().takeIf { it.isNotBlank() } ?: return@mapNotNull null
                // An entry survives only with a non-blank id, flow and recipient, and its label
                // falls back to the recipient.
                val recipient = favorite.recipient.trim().takeIf { it.isNotBlank() } ?: return@mapNotNull null
                favorite.copy(
                    id = id,
                    flow = flow,
                    label = favorite.label.trim().ifBlank { recipient },
                    recipient = recipient,
                    amount = favorite.amount?.trim()?.takeIf { it.isNotBlank() },
                    reference = favorite.reference?.trim()?.takeIf { it.isNotBlank() },
                    billerCode = favorite.billerCode?.trim()?.takeIf { it.isNotBlank() },
                    billerName = favorite.billerName?.trim()?.takeIf { it.isNotBlank() },
                    bankCode = favorite.bankCode?.trim()?.takeIf { it.isNotBlank() },
                    bankName = favorite.bankName?.trim()?.takeIf { it.isNotBlank() },
                    savedAt = favorite.savedAt?.trim()?.takeIf { it.isNotBlank() },
                )
            }
            .take(MAX_PAYMENT_FAVORITES)
    }

    fun rememberPaymentFavorite(scopeKey: String?, favorite: PaymentFavoritePreferenceItem): List<PaymentFavoritePreferenceItem> {
        val normalized = favorite.let {
            val id = it.id.trim().takeIf { value -> value.isNotBlank() }
            val flow = it.flow.trim().takeIf { value -> value.isNotBlank() }
            val recipient = it.recipient.trim().takeIf { value -> value.isNotBlank() }
            // This return exits rememberPaymentFavorite itself, not just the let block. A favorite
            // lacking an id, flow or recipient saves nothing and the current list is returned.
            if (id == null || flow == null || recipient == null) return readPaymentFavorites(scopeKey)
            it.copy(
                id = id,
                flow = flow,
                label = it.label.trim().ifBlank { recipient },
                recipient = recipient,
                amount = it.amount?.trim()?.takeIf { value -> value.isNotBlank() },
                reference = it.reference?.trim()?.takeIf { value -> value.isNotBlank() },
                billerCode = it.billerCode?.trim()?.takeIf { value -> value.isNotBlank() },
                billerName = it.billerName?.trim()?.takeIf { value -> value.isNotBlank() },
                bankCode = it.bankCode?.trim()?.takeIf { value -> value.isNotBlank() },
                bankName = it.bankName?.trim()?.takeIf { value -> value.isNotBlank() },
                savedAt = it.savedAt?.trim()?.takeIf { value -> value.isNotBlank() },
            )
        }
        // Uses the same front insertion and case-insensitive dedup as recent agents, capped at
        // MAX_PAYMENT_FAVORITES. Saving an existing id replaces that favorite and moves it to the
        // front.
        val updated = listOf(normalized) + readPaymentFavorites(scopeKey)
            .filterNot { it.id.equals(normalized.id, ignoreCase = true) }
            .take(MAX_PAYMENT_FAVORITES - 1)
        prefs.edit()
            .putString(paymentFavoritesKey(scopeKey), json.encodeToString(updated))
            .apply()
        return updated
    }

    fun removePaymentFavorite(scopeKey: String?, favoriteId: String): List<PaymentFavoritePreferenceItem> {
        val normalizedId = favoriteId.trim()
        // A blank id leaves storage untouched. Otherwise the filtered list is written back even
        // when no entry matched, which also rewrites the stored JSON in normalized form.
        if (normalizedId.isBlank()) return readPaymentFavorites(scopeKey)
        val updated = readPaymentFavorites(scopeKey).filterNot { it.id.equals(normalizedId, ignoreCase = true) }
        prefs.edit()
            .putString(paymentFavoritesKey(scopeKey), json.encodeToString(updated))
            .apply()
        return updated
    }

    private fun recentAgentsKey(scopeKey: String?): String {
        // A null scope uses the default suffix. The scope is lowercased, so scopes that differ
        // only in case share one list.
        val safeScope = scopeKey?.trim()?.lowercase()?.replace(Regex(""), "_")?.trim(*charArrayOf())?.takeIf { it.isNotBlank() } ?: "default"
        return "${KEY_RECENT_AGENTS}_$safeScope"
    }

    private fun paymentFavoritesKey(scopeKey: String?): String {
        val safeScope = scopeKey?.trim()?.lowercase()?.replace(Regex(""), "_")?.trim(*charArrayOf())?.takeIf { it.isNotBlank() } ?: "default"
        return "${KEY_PAYMENT_FAVORITES}_$safeScope"
    }

    /**
     * Tab keys are built the same way as the list keys, under their own prefix.
     */
    private fun customerTabGuideKey(tabName: String): String {
        val safeTab = tabName.trim().lowercase().replace(Regex(""), "_").trim(*charArrayOf()).takeIf { it.isNotBlank() } ?: "default"
        return "${KEY_CUSTOMER_TAB_GUIDE_PREFIX}_${safeTab}"
    }

    companion object {
        private const val KEY_SHOW_BALANCES = "show_balances"
        private const val KEY_THEME_MODE = "theme_mode"
        private const val KEY_CURRENCY_CODE = "currency_code"
        private const val KEY_DATE_FORMAT = "date_format"
        private const val KEY_PROFILE_IMAGE_URL = "profile_image_url"
        private const val KEY_PROFILE_IMAGE_DATA_URI = "profile_image_data_uri"
        private const val KEY_CUSTOMER_HOME_GUIDE_COMPLETED = "customer_home_guide_completed"
        private const val KEY_CUSTOMER_CROSS_PAGE_GUIDE_COMPLETED = "customer_cross_page_guide_completed"
        private const val KEY_CUSTOMER_TAB_GUIDE_PREFIX = "customer_tab_guide_completed"
        private const val KEY_RECENT_AGENTS = "recent_agents"
        private const val KEY_PAYMENT_FAVORITES = "payment_favorites"
        /**
         * These are the caps on each stored list. The remember methods leave one slot for the new
         * entry by keeping the cap minus one older entries.
         */
        private const val MAX_RECENT_AGENTS = 6
        private const val MAX_PAYMENT_FAVORITES = 24
        const val DEFAULT_CURRENCY = ""
        const val DEFAULT_DATE_FORMAT = "dd/mm/yyyy"
    }
}
