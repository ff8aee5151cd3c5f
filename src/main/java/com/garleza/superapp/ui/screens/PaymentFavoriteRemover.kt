/*
 * Binds the favorites scope, app flavor flag and preference store, so a screen can remove one
 * saved payment favorite with a single-argument call. Each call forwards everything to
 * removePaymentFavorite, which receives the shared savedPaymentFavorites state itself rather than
 * its current list.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.PaymentFavoritePreferenceItem

private class PaymentFavoriteRemover(
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val paymentFavoriteScopeKey: String,
    private val savedPaymentFavorites: MutableState<List<PaymentFavoritePreferenceItem>>,
) : (PaymentFavoritePreferenceItem) -> Unit {
    override fun invoke(item: PaymentFavoritePreferenceItem) {
        removePaymentFavorite(
            isBusinessApp = isBusinessApp,
            uiPreferencesStore = uiPreferencesStore,
            paymentFavoriteScopeKey = paymentFavoriteScopeKey,
            savedPaymentFavorites = savedPaymentFavorites,
            item = item,
        )
    }
}
