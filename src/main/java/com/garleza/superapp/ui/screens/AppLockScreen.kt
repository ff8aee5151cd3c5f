/*
 * Builds the unlock screen by turning the signed-in user's details into labels for the shared
 * PinPadScreen and handing PIN entry and biometric requests straight back to the caller through
 * callbacks. The composable holds no unlock state of its own. The caller owns the error text, the
 * busy flag and biometric availability, and re-renders the screen as they change. An optional
 * footer adds account and forgotten-PIN links, and initialsFor supplies the avatar letters.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

@Composable
fun AppLockScreen(
    appName: String = "Emali 2.0",
    userDisplayName: String? = null,
    userIdentifier: String? = null,
    userProfileImageDataUri: String? = null,
    userProfileImageUrl: String? = null,
    apiBaseUrl: String? = null,
    profileImageAccessTokenProvider: suspend () -> String? = { null },
    biometricAvailable: Boolean,
    unlockError: String?,
    isUnlocking: Boolean,
    onUnlockWithPin: (String) -> Unit,
    onUnlockWithBiometric: () -> Unit,
    onUseAnotherAccount: (() -> Unit)? = null,
    onForgotPin: (() -> Unit)? = null,
) {
    // Recomputed only when the app name or display name changes. A blank display name falls back
    // to the app name, just like null.
    val avatarInitials = remember(appName, userDisplayName) {
        initialsFor(userDisplayName?.takeIf { it.isNotBlank() } ?: appName)
    }
    // This follows the same blank-as-missing rule as the initials, so a whitespace-only display
    // name shows the app name instead of an empty title.
    val displayTitle = userDisplayName
        ?.takeIf { it.isNotBlank() }
        ?: appName
    // A blank identifier is passed on as null rather than as blank text.
    val displaySubtitle = userIdentifier
        ?.takeIf { it.isNotBlank() }

    // The data URI wins over the remote URL whenever it is non-null, even if it is blank. The
    // biometric handler is passed as null when biometrics are unavailable, so the flag and the
    // handler never disagree.
    PinPadScreen(
        avatarText = avatarInitials,
        avatarImage = rememberRemoteImageBitmap(userProfileImageDataUri ?: userProfileImageUrl, apiBaseUrl, profileImageAccessTokenProvider),
        title = displayTitle,
        subtitle = displaySubtitle,
        prompt = stringResource(R.string.lock_enter_pin_prompt),
        errorMessage = unlockError,
        isBusy = isUnlocking,
        biometricAvailable = biometricAvailable,
        onPinComplete = onUnlockWithPin,
        onBiometric = onUnlockWithBiometric.takeIf { biometricAvailable },
        onCancel = null,
        footerContent = if (onUseAnotherAccount != null || onForgotPin != null) {
            {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    if (onUseAnotherAccount != null) {
                        // Both links are disabled while an unlock is in progress, so the user
                        // cannot switch account or start PIN recovery in the middle of an attempt.
                        Text(
                            text = stringResource(R.string.customer_login_use_another_account),
                            modifier = Modifier.clickable(enabled = !isUnlocking, onClick = onUseAnotherAccount),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    if (onForgotPin != null) {
                        Text(
                            text = stringResource(R.string.customer_login_forgot_pin),
                            modifier = Modifier.clickable(enabled = !isUnlocking, onClick = onForgotPin),
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.70f),
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }
        } else {
            // With neither link callback given, no footer content is passed at all.
            null
        },
    )
}

// First letters of up to two words, or the first character when no word is found.
internal fun initialsFor(value: String): String {
    // Example: "  ada  lovelace byron" trims and splits into three words, keeps the first two,
    // yields "al" and returns "AL".
    val parts = value.trim().split(Regex("\\s+")).filter { it.isNotBlank() }
    val initials = parts.take(2).mapNotNull { it.firstOrNull()?.toString() }.joinToString("")
    // The fallback is reached only when no non-blank word remains, as with whitespace-only input,
    // and it then takes the first character of the untrimmed value.
    return initials.ifBlank { value.take(1) }.uppercase()
}
