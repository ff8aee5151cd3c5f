package com.garleza.superapp.ui.screens

import androidx.compose.runtime.Composable

/**
 * Creating or confirming the 4-digit service PIN. The caller keeps the first entry and compares
 * the second; this screen only hands each complete PIN on. It offers no biometrics and no cancel,
 * as a PIN is required.
 */
@Composable
fun CustomerPinSetupScreen(
    appName: String,
    displayName: String?,
    title: String,
    prompt: String,
    isBusy: Boolean,
    error: String?,
    onComplete: (String) -> Unit,
) {
    val name = displayName?.takeIf { it.isNotBlank() } ?: appName
    PinPadScreen(
        avatarText = initialsFor(name),
        title = title,
        subtitle = name,
        prompt = prompt,
        pinLength = 4,
        biometricAvailable = false,
        isBusy = isBusy,
        errorMessage = error,
        onPinComplete = onComplete,
        onBiometric = null,
        onCancel = null,
    )
}
