/*
 * Resets a notice holder to null, leaving no notice pending.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal fun appShellClearNotice(notice: MutableState<String?>) {
    notice.value = null
}
