/*
 * Saves the success page's favourite payment through savePaymentFavorite, passing the app type,
 * preferences store, scope key and shared favourites list. It then posts a saved confirmation into
 * the shared message state.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.PaymentFavoritePreferenceItem

internal class SavePaymentFavoriteAction(
    private val successPage: TransactionSuccessPageState,
    private val context: Context,
    private val isBusinessApp: Boolean,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val paymentFavoriteScopeKey: String,
    private val savedPaymentFavorites: MutableState<List<PaymentFavoritePreferenceItem>>,
    private val transactionSuccessMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // When favorite is null the action does nothing: there is no save call and no confirmation
        // message.
        successPage.favorite?.let { favorite ->
            savePaymentFavorite(
                isBusinessApp = isBusinessApp,
                uiPreferencesStore = uiPreferencesStore,
                paymentFavoriteScopeKey = paymentFavoriteScopeKey,
                savedPaymentFavorites = savedPaymentFavorites,
                item = favorite
            )
            // The confirmation is set only after savePaymentFavorite returns.
            transactionSuccessMessage.value = context.getString(R.string.payment_favorite_saved)
        }
    }
}
