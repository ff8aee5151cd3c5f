/*
 * Wraps savePaymentFavorite as a one-argument callback. It binds the app mode, preferences store,
 * favorite scope key and saved-favorites state, so a screen only supplies the item to save.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.PaymentFavoritePreferenceItem

internal class PaymentFavoriteSaveAction(
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val paymentFavoriteScopeKey: String?,
    private val savedPaymentFavoritesState: MutableState<List<PaymentFavoritePreferenceItem>>,
) : (PaymentFavoritePreferenceItem) -> Unit {
    /**
     * A null scope key is passed on unchanged.
     */
    override fun invoke(item: PaymentFavoritePreferenceItem) =
        savePaymentFavorite(isBusinessApp, uiPreferencesStore, paymentFavoriteScopeKey, savedPaymentFavoritesState, item)
}
