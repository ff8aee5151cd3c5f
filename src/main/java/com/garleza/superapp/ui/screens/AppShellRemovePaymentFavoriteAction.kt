/*
 * Wraps removePaymentFavorite as a one-argument function value. Construction fixes the app mode,
 * the preferences store, the favorite scope key and the shared favorites state, and each call
 * forwards these with the chosen item.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.PaymentFavoritePreferenceItem

internal class AppShellRemovePaymentFavoriteAction(
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val paymentFavoriteScopeKey: String,
    private val savedPaymentFavorites: MutableState<List<PaymentFavoritePreferenceItem>>
) : (PaymentFavoritePreferenceItem) -> Unit {
    /**
     * AppShellSavePaymentFavoriteAction takes the same four values, so both actions work on one
     * list when they are built from the same holder and key.
     */
    override fun invoke(item: PaymentFavoritePreferenceItem) {
        removePaymentFavorite(
            isBusinessApp = isBusinessApp,
            uiPreferencesStore = uiPreferencesStore,
            paymentFavoriteScopeKey = paymentFavoriteScopeKey,
            savedPaymentFavorites = savedPaymentFavorites,
            item = item
        )
    }
}
