/*
 * Stores a chosen language tag in private preferences and applies it as the app-wide AppCompat
 * locale. When nothing usable is stored, it falls back to a default taken from the device
 * language. applyStoredLocaleIfNeeded passes the result of readLanguageTag to applyLocaleIfNeeded.
 */
package com.garleza.superapp.i18n

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale

class AppLocaleStore(private val context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun readLanguageTag(): String {
        val stored = prefs.getString(KEY_LANGUAGE_TAG, null)
            ?.trim()
            .orEmpty()
        // A stored value that is only whitespace counts as unset, so the device-derived default is
        // returned instead.
        if (stored.isNotBlank()) return stored
        return defaultLanguageTag()
    }

    fun writeLanguageTag(tag: String) {
        val normalized = tag.trim()
        prefs.edit()
            .putString(KEY_LANGUAGE_TAG, normalized)
            .apply()
    }

    fun applyStoredLocaleIfNeeded() {
        applyLocaleIfNeeded(readLanguageTag())
    }

    fun applyLocaleIfNeeded(tag: String) {
        val normalized = tag.trim()
        if (normalized.isBlank()) return
        val current = AppCompatDelegate.getApplicationLocales()
            .toLanguageTags()
            .split(',')
            .firstOrNull()
            ?.trim()
            .orEmpty()
        // Only the first current locale is compared, ignoring case, so "SS" matches "ss" and no
        // new locale list is set.
        if (current.equals(normalized, ignoreCase = true)) return
        AppCompatDelegate.setApplicationLocales(
            LocaleListCompat.forLanguageTags(normalized)
        )
    }

    private fun defaultLanguageTag(): String {
        val deviceLang = runCatching {
            context.resources.configuration.locales[0].language
        }.getOrNull() ?: Locale.getDefault().language

        // Any device language other than ss, such as fr or de, maps to en.
        return when {
            deviceLang.equals(LANG_SS, ignoreCase = true) -> LANG_SS
            else -> LANG_EN
        }
    }

    companion object {
        private const val PREFS_NAME = "emali2_app_settings"
        private const val KEY_LANGUAGE_TAG = "language_tag"

        const val LANG_EN = "en"
        const val LANG_SS = "ss"
    }
}
