/*
 * Binds favourite saving to one scope key and app mode, so a caller can pass just the item to
 * store.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.PaymentFavoritePreferenceItem

import kotlin.Unit
import kotlin.jvm.functions.Function1

/**
 * The class holds the MutableState itself, so savePaymentFavorite reads and replaces the list that
 * is current when invoke runs, not one captured at construction.
 */
private class AppShellSavePaymentFavorite(
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val paymentFavoriteScopeKey: String,
    private val savedPaymentFavoritesState: MutableState<List<PaymentFavoritePreferenceItem>>
) : Function1<PaymentFavoritePreferenceItem, Unit> {
    override fun invoke(item: PaymentFavoritePreferenceItem) {
        savePaymentFavorite(
            isBusinessApp = isBusinessApp,
            uiPreferencesStore = uiPreferencesStore,
            paymentFavoriteScopeKey = paymentFavoriteScopeKey,
            savedPaymentFavorites = savedPaymentFavoritesState,
            item = item
        )
    }
}
