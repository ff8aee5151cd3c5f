/*
 * Passes the preferred locale string unchanged to the store's writeLanguageTag method.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.i18n.AppLocaleStore

internal fun writePreferredLocale(localeStore: AppLocaleStore, preferredLocale: String) {
   localeStore.writeLanguageTag(preferredLocale)
}
