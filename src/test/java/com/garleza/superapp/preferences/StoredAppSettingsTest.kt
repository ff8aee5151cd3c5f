/*
 * Checks three stored UI settings: the language tag kept by AppLocaleStore and how it reaches
 * AppCompat's application locales, the theme mode kept by AppUiPreferencesStore with its fallback
 * for unknown stored text, and the window spec built from a width and height in dp. Reads go
 * through freshly built stores, so a pass shows each value came back from storage and not from an
 * object held in memory.
 */
package com.garleza.superapp.preferences

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.test.core.app.ApplicationProvider
import com.garleza.superapp.i18n.AppLocaleStore
import com.garleza.superapp.ui.theme.Emali2WindowClass
import com.garleza.superapp.ui.theme.buildEmali2WindowSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoredAppSettingsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun storedLanguageIsAppliedAtStartAndBlankFallsBackToEnglish() {
        // From API 33 AppCompat applies app locales through a running AppCompat activity.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // With nothing written yet, the read falls back to English.
        val store = AppLocaleStore(context)
        assertEquals(AppLocaleStore.LANG_EN, store.readLanguageTag())

        // The padded " ss " must be trimmed to "ss"; a new store instance applies it, so the value
        // is read back from storage.
        store.writeLanguageTag(" ss ")
        AppLocaleStore(context).applyStoredLocaleIfNeeded()
        assertEquals("ss", AppCompatDelegate.getApplicationLocales().toLanguageTags())

        // Whitespace alone counts as blank: reads give English and applying sets "en", not an
        // empty locale list.
        store.writeLanguageTag("   ")
        assertEquals(AppLocaleStore.LANG_EN, store.readLanguageTag())
        AppLocaleStore(context).applyStoredLocaleIfNeeded()
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }

    @Test
    fun themeModeSurvivesReopeningAndUnknownValuesFollowTheSystem() {
        assertEquals(AppThemeMode.SYSTEM, AppUiPreferencesStore(context).readThemeMode())
        AppUiPreferencesStore(context).writeThemeMode(AppThemeMode.DARK)
        assertEquals(AppThemeMode.DARK, AppUiPreferencesStore(context).readThemeMode())

        // Plants a value no AppThemeMode names by writing the store's file and key directly;
        // commit() finishes the write before the next read.
        context.getSharedPreferences("emali2_ui_prefs", Context.MODE_PRIVATE).edit()
            .putString("theme_mode", "sepia").commit()
        assertEquals(AppThemeMode.SYSTEM, AppUiPreferencesStore(context).readThemeMode())
    }

    @Test
    fun windowSpecHidesBottomBarLabelsOnCompactOrShortWindows() {
        // 400 x 800 dp is a Phone window that is not compact and shows labels.
        val phone = buildEmali2WindowSpec(widthDp = 400, heightDp = 800)
        assertEquals(Emali2WindowClass.Phone, phone.windowClass)
        assertTrue(phone.showBottomNavLabels)
        assertFalse(phone.isCompactWidth)

        // A 320 dp width alone makes the window compact and hides labels; the next line shows a
        // 640 dp height alone hides them too.
        val compact = buildEmali2WindowSpec(widthDp = 320, heightDp = 800)
        assertTrue(compact.isCompactWidth)
        assertFalse(compact.showBottomNavLabels)
        assertFalse(buildEmali2WindowSpec(widthDp = 400, heightDp = 640).showBottomNavLabels)
    }
}
