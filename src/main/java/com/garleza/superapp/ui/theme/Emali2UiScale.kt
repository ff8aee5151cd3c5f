/*
 * Turns screen size and system font scale into layout decisions for the theme.
 * buildEmali2WindowSpec classifies the width, flags short heights, and picks paddings and layout
 * toggles. rememberEmali2WindowSpec feeds it the configuration, and LocalEmali2WindowSpec holds a
 * Phone-sized default for content composed outside Emali2Theme.
 */
package com.garleza.superapp.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

const val EMALI2_MIN_FONT_SCALE = 0.95f
const val EMALI2_MAX_FONT_SCALE = 1.10f

val LocalEmali2WindowSpec: ProvidableCompositionLocal<Emali2WindowSpec> = staticCompositionLocalOf {
    Emali2WindowSpec(
        windowClass = Emali2WindowClass.Phone,
        isShortHeight = false,
        contentHorizontalPadding = 16.dp,
        contentVerticalPadding = 12.dp,
        cardPadding = 18.dp,
        showBottomNavLabels = true,
        useTwoColumnSuccessActions = true,
    )
}

/**
 * For example, a system scale of 1.3 becomes 1.10, 0.85 becomes 0.95, and 1.0 passes through
 * unchanged.
 */
fun effectiveEmali2FontScale(systemFontScale: Float): Float =
    systemFontScale.coerceIn(EMALI2_MIN_FONT_SCALE, EMALI2_MAX_FONT_SCALE)

/**
 * Boundaries: 359 gives CompactPhone, 360 gives Phone, and 600 or more gives Expanded.
 */
fun emali2WindowClass(widthDp: Int): Emali2WindowClass =
    when {
        widthDp < 360 -> Emali2WindowClass.CompactPhone
        widthDp >= 600 -> Emali2WindowClass.Expanded
        else -> Emali2WindowClass.Phone
    }

fun isEmali2ShortHeight(heightDp: Int): Boolean = heightDp < 700

fun buildEmali2WindowSpec(widthDp: Int, heightDp: Int): Emali2WindowSpec {
    val clazz = emali2WindowClass(widthDp)
    val short = isEmali2ShortHeight(heightDp)
    // Compact widths get two steps: 330 gives 10.dp and 350 gives 12.dp. Phone gets 16.dp and
    // Expanded gets 24.dp.
    val horizontal = when {
        widthDp < 340 -> 10.dp
        widthDp < 360 -> 12.dp
        clazz == Emali2WindowClass.Expanded -> 24.dp
        else -> 16.dp
    }
    val vertical = if (short) 8.dp else 12.dp
    // A short height or compact width overrides Expanded, so an 800×650 window gets 14.dp, not
    // 22.dp.
    val section = if (short || widthDp < 360) 14.dp else if (clazz == Emali2WindowClass.Expanded) 22.dp else 18.dp

    return Emali2WindowSpec(
        windowClass = clazz,
        isShortHeight = short,
        contentHorizontalPadding = horizontal,
        contentVerticalPadding = vertical,
        cardPadding = section,
        // Labels under the bottom bar icons need the room of a regular-width, regular-height window.
        showBottomNavLabels = clazz != Emali2WindowClass.CompactPhone && !short,
        useTwoColumnSuccessActions = clazz != Emali2WindowClass.CompactPhone && !short,
    )
}

@Composable
fun rememberEmali2WindowSpec(): Emali2WindowSpec {
    val configuration = LocalConfiguration.current
    return buildEmali2WindowSpec(
        widthDp = configuration.screenWidthDp,
        heightDp = configuration.screenHeightDp,
    )
}
