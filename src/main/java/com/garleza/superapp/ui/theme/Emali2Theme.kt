/*
 * Builds the app's Material 3 theme from two fixed color schemes, one font family and a full type
 * scale, all combined in Emali2Theme. Emali2Theme reads the ambient density and replaces it with a
 * copy whose font scale is clamped by effectiveEmali2FontScale. It also computes the window spec
 * from the current configuration. It provides both as composition locals before MaterialTheme
 * wraps the content. Because the clamped density sits above MaterialTheme, every sp size in the
 * typography below is converted with the clamped scale.
 */
package com.garleza.superapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import com.garleza.superapp.R

private val Emali2Primary = Color(0xFFE14A34)

private val Emali2PrimaryDeep = Color(0xFFB52A14)

private val Emali2PrimarySoft = Color(0xFFFFECE6)

private val Emali2Text = Color(0xFF1F2937)

private val Emali2Muted = Color(0xFF5B6472)

private val Emali2Success = Color(0xFF0FA958)

private val Emali2SurfaceAlt = Color(0xFFF7F9FC)

/**
 * Color roles not named here, such as the inverse colors, keep the defaults of lightColorScheme.
 */
private val LightColors = lightColorScheme(
    primary = Emali2Primary,
    onPrimary = Color.White,
    primaryContainer = Emali2PrimarySoft,
    onPrimaryContainer = Emali2Text,
    secondary = Emali2Muted,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFEFF2F7),
    onSecondaryContainer = Emali2Text,
    tertiary = Emali2Success,
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFE8F8EF),
    onTertiaryContainer = Color(0xFF0C6E3A),
    background = Color(0xFFF5F7FB),
    onBackground = Emali2Text,
    surface = Color.White,
    onSurface = Emali2Text,
    surfaceVariant = Emali2SurfaceAlt,
    onSurfaceVariant = Color(0xFF4B5565),
    outline = Color(0xFFD6DEE9),
    error = Color(0xFFD7332C),
    onError = Color.White,
)

/**
 * Uses the same primary as the light scheme. secondaryContainer, tertiaryContainer and the error
 * roles are left to the darkColorScheme defaults.
 */
private val DarkColors = darkColorScheme(
    primary = Emali2Primary,
    onPrimary = Color.White,
    primaryContainer = Emali2PrimaryDeep,
    onPrimaryContainer = Color(0xFFFFD8CE),
    secondary = Color(0xFF9CA7B8),
    onSecondary = Color(0xFF111827),
    tertiary = Color(0xFF43C17F),
    onTertiary = Color(0xFF092B1A),
    background = Color(0xFF0E1625),
    onBackground = Color(0xFFF2F5FA),
    surface = Color(0xFF182235),
    onSurface = Color(0xFFF2F5FA),
    surfaceVariant = Color(0xFF263246),
    onSurfaceVariant = Color(0xFFCBD3E1),
    outline = Color(0xFF415168),
)

/**
 * All four entries name the same open_sans resource, so every weight the typography requests
 * resolves to that one file. The styles below use only these four weights.
 */
private val Emali2FontFamily = FontFamily(
    Font(R.font.open_sans, FontWeight.Normal),
    Font(R.font.open_sans, FontWeight.Medium),
    Font(R.font.open_sans, FontWeight.SemiBold),
    Font(R.font.open_sans, FontWeight.Bold),
)

/**
 * Sizes are in sp, so they scale with the clamped font scale. For example, at a system scale of
 * 1.3 the clamp gives 1.10, and bodyLarge's 16.sp renders like 17.6 sp at scale 1.0. Line heights
 * run 4 to 8 sp above the font size.
 */
private val Emali2Typography = Typography(
    displayLarge = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.Bold, fontSize = 44.sp, lineHeight = 52.sp),
    displayMedium = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.Bold, fontSize = 38.sp, lineHeight = 46.sp),
    displaySmall = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.Bold, fontSize = 32.sp, lineHeight = 40.sp),
    headlineLarge = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.Bold, fontSize = 28.sp, lineHeight = 36.sp),
    headlineMedium = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.SemiBold, fontSize = 24.sp, lineHeight = 32.sp),
    headlineSmall = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.SemiBold, fontSize = 22.sp, lineHeight = 30.sp),
    titleLarge = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.SemiBold, fontSize = 20.sp, lineHeight = 28.sp),
    titleMedium = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.Medium, fontSize = 17.sp, lineHeight = 24.sp),
    titleSmall = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.Medium, fontSize = 15.sp, lineHeight = 22.sp),
    bodyLarge = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 24.sp),
    bodyMedium = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 21.sp),
    bodySmall = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 18.sp),
    labelLarge = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.Medium, fontSize = 14.sp, lineHeight = 20.sp),
    labelMedium = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.Medium, fontSize = 12.sp, lineHeight = 18.sp),
    labelSmall = TextStyle(fontFamily = Emali2FontFamily, fontWeight = FontWeight.Medium, fontSize = 11.sp, lineHeight = 16.sp),
)

@Composable
fun Emali2Theme(
    darkTheme: Boolean,
    content: @Composable () -> Unit,
) {
    // The system density, whose fontScale carries the user's font-size setting.
    val baseDensity = LocalDensity.current
    // Derived from the configuration's width and height in dp, so a rotation or resize produces a
    // new spec on recomposition.
    val windowSpec = rememberEmali2WindowSpec()
    // Keep the system density but clamp the font scale to the app's range.
    val cappedDensity = Density(
        density = baseDensity.density,
        fontScale = effectiveEmali2FontScale(baseDensity.fontScale),
    )

    // Both locals are provided outside MaterialTheme so that its typography and all content see
    // the clamped density and the window spec.
    CompositionLocalProvider(
        LocalDensity provides cappedDensity,
        LocalEmali2WindowSpec provides windowSpec,
    ) {
        // The caller decides darkTheme; nothing here reads the system dark-mode setting.
        MaterialTheme(
            colorScheme = if (darkTheme) DarkColors else LightColors,
            typography = Emali2Typography,
            content = content,
        )
    }
}
