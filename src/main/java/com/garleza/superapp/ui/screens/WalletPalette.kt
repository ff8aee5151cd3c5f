package com.garleza.superapp.ui.screens

import androidx.compose.ui.graphics.Color

/** Color set used by the wallet screen's composables. */
internal data class WalletPalette(
    val sectionBar: Color,
    val sectionTrack: Color,
    val card: Color,
    val cardSoft: Color,
    val cardSubtle: Color,
    val border: Color,
    val subtleBorder: Color,
    val chipSelectedContainer: Color,
    val chipSelectedBorder: Color,
    val chipIdleContainer: Color,
    val chipIdleBorder: Color,
    val iconContainer: Color,
    val iconTint: Color,
    val iconTintMuted: Color,
    val heroGradient: List<Color>,
    val heroOrb: Color,
    val heroGlass: Color,
    val mutedText: Color,
    val quietText: Color,
    val success: Color,
    val successContainer: Color,
    val danger: Color,
    val dangerContainer: Color,
    val progressTrack: Color
)
