package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.PaymentFavoritePreferenceItem

/**
 * Stores [item] among the customer's payment favourites of [paymentFavoriteScopeKey] and shows the
 * stored list. The business app keeps no favourites (its success pages carry none).
 */
internal fun savePaymentFavorite(
    isBusinessApp: Boolean,
    uiPreferencesStore: AppUiPreferencesStore,
    paymentFavoriteScopeKey: String?,
    savedPaymentFavorites: MutableState<List<PaymentFavoritePreferenceItem>>,
    item: PaymentFavoritePreferenceItem,
) {
    if (isBusinessApp) return
    savedPaymentFavorites.value = uiPreferencesStore.rememberPaymentFavorite(paymentFavoriteScopeKey, item)
}

/** Drops [item] from the favourites of [paymentFavoriteScopeKey] and shows what is left. */
internal fun removePaymentFavorite(
    isBusinessApp: Boolean,
    uiPreferencesStore: AppUiPreferencesStore,
    paymentFavoriteScopeKey: String?,
    savedPaymentFavorites: MutableState<List<PaymentFavoritePreferenceItem>>,
    item: PaymentFavoritePreferenceItem,
) {
    if (isBusinessApp) return
    savedPaymentFavorites.value = uiPreferencesStore.removePaymentFavorite(paymentFavoriteScopeKey, item.id)
}
