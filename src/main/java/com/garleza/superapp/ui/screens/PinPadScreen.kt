/*
 * Draws a full-screen PIN entry screen: a gradient backdrop with two faded circles, and a card
 * holding an avatar, title, status pills, prompt, PIN dots, a 3x4 keypad, an optional cancel link
 * and an optional footer. The typed digits live in one remembered MutableState<String>. The screen
 * reads it to fill the dots and enable backspace, and passes the same state object to every key's
 * click handler. appendDigit and backspace are the helpers that change such a state. Screen width
 * and height thresholds choose paddings, avatar and key sizes, and which decorative parts appear.
 * While isBusy is true, keys and cancel are disabled.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R
import kotlin.text.take
import kotlin.text.dropLast

/**
 * pinLength sets both the number of dots and the length passed to the digit handlers. A null
 * onBiometric disables the biometric key and hides its pill, even when biometricAvailable is true.
 * A null onCancel hides the cancel link.
 */
@Composable
fun PinPadScreen(
    avatarText: String,
    avatarImage: ImageBitmap? = null,
    title: String,
    subtitle: String?,
    prompt: String,
    pinLength: Int = 4,
    biometricAvailable: Boolean,
    isBusy: Boolean,
    errorMessage: String?,
    onPinComplete: (String) -> Unit,
    onBiometric: (() -> Unit)?,
    onCancel: (() -> Unit)?,
    footerContent: (@Composable () -> Unit)? = null
) {
    // The PIN is kept as a MutableState object, not only a delegated var, so the state itself can
    // be handed to the key handlers that write it. remember has no keys, so a change of pinLength
    // does not clear digits already typed.
    val pin = remember { mutableStateOf("") }
    // Reads through this delegate, such as pinCode.length in the dot loop and the backspace check,
    // make the screen recompose whenever the handlers change the state.
    var pinCode by pin
    val colors = MaterialTheme.colorScheme
    val backgroundBrush = Brush.verticalGradient(
        listOf(
            colors.background,
            colors.primaryContainer.copy(alpha = 0.95f),
            colors.background
        )
    )
    val cardBrush = Brush.verticalGradient(
        listOf(
            colors.surface.copy(alpha = 0.98f),
            colors.surfaceVariant.copy(alpha = 0.94f)
        )
    )

    // ifBlank also catches a title made only of whitespace, which falls back to the app name.
    val displayTitle = title.ifBlank { stringResource(R.string.app_name) }
    val mutedColor = colors.onSurface.copy(alpha = 0.66f)
    val actionTint = colors.primary
    // errorMessage wins even while busy. Only when it is null does busy give the verifying text.
    // For example, errorMessage "Wrong PIN" with isBusy true still shows "Wrong PIN".
    val message = errorMessage ?: if (isBusy) stringResource(R.string.lock_verifying_pin) else null
    val configuration = LocalConfiguration.current
    // The height flags nest: below 520 all three are true, and below 620 both shortScreen and
    // veryShortScreen are. A 600dp-tall screen is short and very short, but not ultra short.
    val compact = configuration.screenWidthDp < 360
    val shortScreen = configuration.screenHeightDp < 700
    val veryShortScreen = configuration.screenHeightDp < 620
    val ultraShortScreen = configuration.screenHeightDp < 520
    // The <340 test must come first because any such width is also compact. 330dp gives 10dp,
    // 350dp gives 14dp, and 400dp gives 20dp.
    val screenPadding = when {
        configuration.screenWidthDp < 340 -> 10.dp
        compact -> 14.dp
        else -> 20.dp
    }
    val verticalPadding = if (shortScreen) 10.dp else 18.dp
    val cardPadding = if (compact) 16.dp else 22.dp
    // Branches run from the smallest height up. Because the flags nest, putting shortScreen first
    // would capture every short case. A 500dp height gives 8dp.
    val cardVerticalPadding = when {
        ultraShortScreen -> 8.dp
        veryShortScreen -> 14.dp
        shortScreen -> 18.dp
        else -> 24.dp
    }
    // The 0dp value is never drawn, because the avatar box is skipped on ultra-short screens. A
    // 350x800 screen is compact only, so it gets 82dp.
    val avatarSize = when {
        ultraShortScreen -> 0.dp
        veryShortScreen -> 68.dp
        shortScreen || compact -> 82.dp
        else -> 108.dp
    }
    // Heights 650, 600 and 500 give 60, 52 and 38dp. Below 60dp, the keys switch to a smaller 20dp
    // corner radius.
    val keyHeight = when {
        ultraShortScreen -> 38.dp
        veryShortScreen -> 52.dp
        shortScreen || compact -> 60.dp
        else -> 72.dp
    }
    // Very short screens share the 8dp spacing with short ones. Only ultra-short screens drop to
    // 4dp.
    val keySpacing = when {
        ultraShortScreen -> 4.dp
        compact || shortScreen -> 8.dp
        else -> 10.dp
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush)
            .padding(horizontal = screenPadding, vertical = verticalPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // The circles are emitted before the Column, so they sit underneath the card. Each radial
        // gradient fades to transparent at its edge.
        DecorativeOrb(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(if (compact || shortScreen) 132.dp else 188.dp),
            brush = Brush.radialGradient(
                listOf(
                    colors.primary.copy(alpha = 0.18f),
                    Color.Transparent
                )
            )
        )
        DecorativeOrb(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .size(if (compact || shortScreen) 150.dp else 220.dp),
            brush = Brush.radialGradient(
                listOf(
                    colors.tertiary.copy(alpha = 0.12f),
                    Color.Transparent
                )
            )
        )

        // verticalScroll lets the card and keypad be scrolled when they are taller than the
        // screen. Short screens stack from the top instead of centring.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = if (shortScreen) Arrangement.Top else Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // On ultra-short screens this badge is dropped to save height. A 999dp corner radius
            // is larger than half the badge height, which gives fully round ends.
            if (!ultraShortScreen) {
                Row(
                    modifier = Modifier
                        .background(colors.surface.copy(alpha = 0.82f), RoundedCornerShape(999.dp))
                        .border(1.dp, colors.outline.copy(alpha = 0.25f), RoundedCornerShape(999.dp))
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Filled.Lock,
                        contentDescription = null,
                        tint = actionTint,
                        modifier = Modifier.size(16.dp)
                    )
                    Text(
                        text = stringResource(R.string.lock_secure_access_title),
                        color = colors.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }

            // The container colour is transparent so that the inner Column's cardBrush gradient is
            // the visible fill. The top gap shrinks with height: 6, 10 or 18dp.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (ultraShortScreen) 6.dp else if (shortScreen) 10.dp else 18.dp),
                shape = RoundedCornerShape(if (ultraShortScreen) 24.dp else 32.dp),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                elevation = CardDefaults.cardElevation(defaultElevation = 16.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(cardBrush)
                        .padding(horizontal = cardPadding, vertical = cardVerticalPadding),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (!ultraShortScreen) {
                        Box(
                            modifier = Modifier
                                .size(avatarSize)
                                .background(colors.primaryContainer, CircleShape)
                                .border(4.dp, colors.surface.copy(alpha = 0.9f), CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            // A supplied bitmap is cropped to fill the circle. Otherwise up to two
                            // characters of avatarText are shown.
                            if (avatarImage != null) {
                                Image(
                                    bitmap = avatarImage,
                                    contentDescription = null,
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(CircleShape)
                                )
                            } else {
                                // "ann" becomes "AN", a single character stays as it is, and an
                                // empty avatarText shows nothing.
                                Text(
                                    text = avatarText.take(2).uppercase(),
                                    color = actionTint,
                                    fontWeight = FontWeight.Bold,
                                    style = if (compact || shortScreen) {
                                        MaterialTheme.typography.titleLarge
                                    } else {
                                        MaterialTheme.typography.headlineMedium
                                    }
                                )
                            }
                        }
                    }

                    // The top padding is 0 on ultra-short screens because no avatar sits above the
                    // title there. Two lines are allowed only on compact screens that are not
                    // ultra short, such as 350x800.
                    Text(
                        text = displayTitle,
                        modifier = Modifier.padding(top = if (ultraShortScreen) 0.dp else if (shortScreen) 12.dp else 18.dp),
                        color = colors.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        style = if (ultraShortScreen) {
                            MaterialTheme.typography.titleLarge
                        } else if (compact || shortScreen) {
                            MaterialTheme.typography.titleLarge
                        } else {
                            MaterialTheme.typography.headlineSmall
                        },
                        maxLines = if (ultraShortScreen || !compact) 1 else 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // isNullOrBlank carries a contract, so subtitle is smart-cast to non-null
                    // inside this block.
                    if (!subtitle.isNullOrBlank() && !ultraShortScreen) {
                        Text(
                            text = subtitle,
                            modifier = Modifier.padding(top = 6.dp),
                            color = mutedColor,
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // This row scrolls sideways so the pills stay on one line on narrow widths.
                    // The biometric pill uses the same availability-plus-callback test as the
                    // biometric key.
                    if (!ultraShortScreen) {
                        Row(
                            modifier = Modifier
                                .padding(top = if (shortScreen) 10.dp else 14.dp)
                                .horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            StatusPill(
                                label = stringResource(R.string.lock_pin_label),
                                background = colors.primaryContainer,
                                content = colors.onPrimaryContainer
                            )
                            if (biometricAvailable && onBiometric != null) {
                                StatusPill(
                                    label = stringResource(R.string.lock_biometric_ready),
                                    background = colors.tertiaryContainer,
                                    content = colors.onTertiaryContainer
                                )
                            }
                        }
                    } else if (biometricAvailable && onBiometric != null) {
                        // On ultra-short screens, the pill row is replaced by this single muted
                        // line, and only when biometrics are usable.
                        Text(
                            text = stringResource(R.string.lock_biometric_ready),
                            modifier = Modifier.padding(top = 6.dp),
                            color = colors.onSurface.copy(alpha = 0.62f),
                            style = MaterialTheme.typography.labelMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // The prompt gets 1, 2 or 3 lines as the height shrinks past each threshold.
                    Text(
                        text = prompt,
                        modifier = Modifier.padding(top = if (ultraShortScreen) 6.dp else if (shortScreen) 14.dp else 22.dp),
                        color = mutedColor,
                        textAlign = TextAlign.Center,
                        style = if (ultraShortScreen) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
                        maxLines = if (ultraShortScreen) 1 else if (veryShortScreen) 2 else 3,
                        overflow = TextOverflow.Ellipsis
                    )

                    Row(
                        modifier = Modifier.padding(top = if (ultraShortScreen) 6.dp else if (shortScreen) 12.dp else 18.dp),
                        horizontalArrangement = Arrangement.spacedBy(if (ultraShortScreen) 8.dp else if (compact) 10.dp else 12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // There is one dot per expected digit, and dots at indexes below the
                        // current length are filled. With pinLength 4 and "12" typed, two solid
                        // 16dp dots are followed by two outlined 14dp ones.
                        repeat(pinLength) { index ->
                            val filled = index < pinCode.length
                            Box(
                                modifier = Modifier
                                    .size(if (filled) 16.dp else 14.dp)
                                    .background(if (filled) actionTint else Color.Transparent, CircleShape)
                                    .border(2.dp, if (filled) actionTint else colors.outline.copy(alpha = 0.56f), CircleShape)
                            )
                        }
                    }

                    // A blank errorMessage such as "" is non-null, so the elvis keeps it and the
                    // verifying text is not used. The line is then hidden. The error colour
                    // applies only when errorMessage itself is non-null.
                    if (!message.isNullOrBlank()) {
                        Text(
                            text = message,
                            modifier = Modifier.padding(top = 14.dp),
                            color = if (errorMessage != null) colors.error else mutedColor,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }

                    // Every key in every row has weight 1f, so the four rows line up in three
                    // equal columns.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = if (ultraShortScreen) 6.dp else if (shortScreen) 14.dp else 22.dp),
                        verticalArrangement = Arrangement.spacedBy(keySpacing),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each row's handler is built from isBusy, pinLength, the shared pin state
                        // and onPinComplete. The digit it receives is the one on the tapped key.
                        PinPadRow(
                            digits = listOf(1, 2, 3),
                            enabled = !isBusy,
                            keyHeight = keyHeight,
                            keySpacing = keySpacing,
                            onDigit = PinPadFirstRowDigitAction(isBusy, pinLength, pin, onPinComplete)
                        )
                        PinPadRow(
                            digits = listOf(4, 5, 6),
                            enabled = !isBusy,
                            keyHeight = keyHeight,
                            keySpacing = keySpacing,
                            onDigit = PinPadSecondRowDigitAction(isBusy, pinLength, pin, onPinComplete)
                        )
                        PinPadRow(
                            digits = listOf(7, 8, 9),
                            enabled = !isBusy,
                            keyHeight = keyHeight,
                            keySpacing = keySpacing,
                            onDigit = PinPadThirdRowDigitAction(isBusy, pinLength, pin, onPinComplete)
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(keySpacing),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Enabled only when biometrics are available, a callback exists and
                            // nothing is pending. The possibly-null callback is passed on to the
                            // click handler as it stands.
                            SecondaryKey(
                                modifier = Modifier.weight(1f),
                                keyHeight = keyHeight,
                                enabled = biometricAvailable && onBiometric != null && !isBusy,
                                onClick = PinPadBiometricAction(onBiometric)
                            ) {
                                // this is the RowScope supplied by SecondaryKey's content slot. It
                                // is passed explicitly to the value that PinPadBiometricRow
                                // returns.
                                PinPadBiometricRow(biometricAvailable, onBiometric, compact, shortScreen, actionTint, veryShortScreen).invoke(this)
                            }
                            DigitKey(
                                digit = 0,
                                enabled = !isBusy,
                                modifier = Modifier.weight(1f),
                                keyHeight = keyHeight,
                                onClick = PinPadZeroAction(isBusy, pinLength, pin, onPinComplete)
                            )
                            // The key is disabled on an empty PIN as well as while busy, so it
                            // cannot be tapped with nothing to delete.
                            SecondaryKey(
                                modifier = Modifier.weight(1f),
                                keyHeight = keyHeight,
                                enabled = !isBusy && pinCode.isNotEmpty(),
                                onClick = PinPadBackspaceAction(isBusy, pin)
                            ) {
                                PinPadBackspaceIcon(colors, isBusy, pin).invoke(this)
                            }
                        }
                    }

                    // The clickable is disabled while busy, so a cancel cannot be sent during
                    // verification.
                    if (onCancel != null) {
                        Text(
                            text = stringResource(R.string.action_cancel),
                            modifier = Modifier
                                .padding(top = if (shortScreen) 12.dp else 18.dp)
                                .clickable(enabled = !isBusy, onClick = PinPadCancelAction(onCancel)),
                            color = mutedColor,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                    // Caller content is drawn last inside the card, below the cancel link.
                    footerContent?.invoke()
                }
            }
        }
    }
}

// Adds a digit and hands the PIN over as soon as it reaches the expected length.
internal fun appendDigit(
    isBusy: Boolean,
    pinLength: Int,
    pin: MutableState<String>,
    onPinComplete: (String) -> Unit,
    digit: Int
) {
    // Input is dropped while busy, even if a handler still fires.
    if (isBusy) return
    // take caps the text at pinLength. With pinLength 4, "123" plus 4 gives "1234". With pinLength
    // 0 the result is always "", so the check below passes and onPinComplete("") runs on every
    // tap. A negative pinLength makes take throw IllegalArgumentException.
    pin.value = (pin.value + digit.toString()).take(pinLength)
    if (pin.value.length == pinLength) {
        // The full PIN is copied before the state is cleared. The callback therefore receives
        // "1234" while the field is already empty, which resets the dots for the next attempt.
        val value = pin.value
        pin.value = ""
        onPinComplete(value)
    }
}

internal fun backspace(isBusy: Boolean, pin: MutableState<String>) {
    if (isBusy) return
    // dropLast(1) on an empty string returns "", so an extra backspace leaves the state unchanged
    // instead of failing.
    pin.value = pin.value.dropLast(1)
}

/**
 * Its size and position come entirely from the caller's modifier. The brush is painted inside a
 * circle.
 */
@Composable
private fun DecorativeOrb(modifier: Modifier, brush: Brush) {
    Box(modifier = modifier.background(brush, CircleShape))
}

@Composable
private fun StatusPill(
    label: String,
    background: Color,
    content: Color
) {
    // The background is applied before the padding, so the colour covers the padding too. The
    // 999dp radius rounds the ends fully.
    Text(
        text = label,
        modifier = Modifier
            .background(background, RoundedCornerShape(999.dp))
            .padding(horizontal = 12.dp, vertical = 7.dp),
        color = content,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.labelMedium
    )
}

@Composable
private fun PinPadRow(
    digits: List<Int>,
    enabled: Boolean,
    keyHeight: androidx.compose.ui.unit.Dp,
    keySpacing: androidx.compose.ui.unit.Dp,
    onDigit: (Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(keySpacing),
        verticalAlignment = Alignment.Top
    ) {
        // Each lambda captures its own digit, so every key reports the number it shows.
        digits.forEach { digit ->
            DigitKey(
                digit = digit,
                enabled = enabled,
                modifier = Modifier.weight(1f),
                keyHeight = keyHeight,
                onClick = { onDigit(digit) }
            )
        }
    }
}

@Composable
private fun DigitKey(
    digit: Int,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    keyHeight: androidx.compose.ui.unit.Dp = 72.dp,
    onClick: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    // The clickable is disabled when enabled is false, so taps are ignored. The container alpha
    // drops from 0.94 to 0.76 and the digit's alpha to 0.35. A 52dp key gets a 20dp corner, and a
    // 60dp key gets 26dp.
    Card(
        modifier = modifier
            .height(keyHeight)
            .clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(if (keyHeight < 60.dp) 20.dp else 26.dp),
        colors = CardDefaults.cardColors(
            containerColor = colors.surface.copy(alpha = if (enabled) 0.94f else 0.76f)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = androidx.compose.foundation.BorderStroke(1.dp, colors.outline.copy(alpha = 0.28f))
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = digit.toString(),
                color = colors.onSurface.copy(alpha = if (enabled) 1f else 0.35f),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

@Composable
private fun SecondaryKey(
    modifier: Modifier = Modifier,
    keyHeight: androidx.compose.ui.unit.Dp = 72.dp,
    enabled: Boolean,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    val colors = MaterialTheme.colorScheme
    // Sizing and corner rules match DigitKey, so the bottom row aligns with the digit keys. It
    // differs only in using surfaceVariant and having no border.
    Card(
        modifier = modifier
            .height(keyHeight)
            .clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(if (keyHeight < 60.dp) 20.dp else 26.dp),
        colors = CardDefaults.cardColors(
            containerColor = colors.surfaceVariant.copy(alpha = if (enabled) 0.92f else 0.62f)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The caller's RowScope content is centred both ways inside the key.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}
