/*
 * Counterpart of PaymentFavoriteRemover for adding: it captures the same four dependencies and
 * forwards each item to savePaymentFavorite. isBusinessApp and paymentFavoriteScopeKey are fixed
 * at construction, so changing either one needs a new instance.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.PaymentFavoritePreferenceItem

private class PaymentFavoriteSaver(
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val paymentFavoriteScopeKey: String,
    private val savedPaymentFavorites: MutableState<List<PaymentFavoritePreferenceItem>>,
) : (PaymentFavoritePreferenceItem) -> Unit {
    override fun invoke(item: PaymentFavoritePreferenceItem) {
        savePaymentFavorite(
            isBusinessApp = isBusinessApp,
            uiPreferencesStore = uiPreferencesStore,
            paymentFavoriteScopeKey = paymentFavoriteScopeKey,
            savedPaymentFavorites = savedPaymentFavorites,
            item = item,
        )
    }
}
