package com.garleza.superapp.ui.screens

import androidx.compose.runtime.Composable

/**
 * Step-up approval of a sensitive action: the user or app name heads the pad, the action's title
 * is the prompt, biometrics are offered only when allowed, and cancel drops the action.
 */
@Composable
fun SensitiveActionScreen(
    appName: String,
    displayName: String?,
    title: String,
    allowBiometric: Boolean,
    isBusy: Boolean,
    error: String?,
    onApprove: (String) -> Unit,
    onBiometric: () -> Unit,
    onCancel: () -> Unit,
) {
    val name = displayName?.takeIf { it.isNotBlank() } ?: appName
    PinPadScreen(
        avatarText = initialsFor(name),
        title = name,
        subtitle = null,
        prompt = title,
        biometricAvailable = allowBiometric,
        isBusy = isBusy,
        errorMessage = error,
        onPinComplete = onApprove,
        onBiometric = onBiometric.takeIf { allowBiometric },
        onCancel = onCancel,
    )
}
