/*
 * Holds one immutable set of layout measurements and flags for a window class, plus a derived
 * compact-width check.
 */
package com.garleza.superapp.ui.theme

import androidx.compose.ui.unit.Dp

data class Emali2WindowSpec(
    val windowClass: Emali2WindowClass,
    val isShortHeight: Boolean,
    val contentHorizontalPadding: Dp,
    val contentVerticalPadding: Dp,
    val cardPadding: Dp,
    val showBottomNavLabels: Boolean,
    val useTwoColumnSuccessActions: Boolean,
) {
    /**
     * Computed on each read from windowClass, so it can never disagree with it.
     */
    val isCompactWidth: Boolean
        get() = windowClass == Emali2WindowClass.CompactPhone
}
