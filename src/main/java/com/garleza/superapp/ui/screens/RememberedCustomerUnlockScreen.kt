package com.garleza.superapp.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.garleza.superapp.R
import com.garleza.superapp.auth.RememberedCustomerAccount

/**
 * Unlock for the customer remembered on this device: the app lock screen with the account's name,
 * masked identifier and photo.
 */
@Composable
fun RememberedCustomerUnlockScreen(
    account: RememberedCustomerAccount,
    apiBaseUrl: String,
    profileImageAccessTokenProvider: suspend () -> String?,
    biometricAvailable: Boolean,
    error: String?,
    isBusy: Boolean,
    onUnlockWithPin: (String) -> Unit,
    onUnlockWithBiometric: () -> Unit,
    onUseAnotherAccount: () -> Unit,
    onForgotPin: () -> Unit,
) {
    AppLockScreen(
        stringResource(R.string.app_name),
        account.displayLabel,
        account.maskedIdentifier ?: account.identifier,
        account.profileImageDataUri,
        account.profileImageUrl,
        apiBaseUrl,
        profileImageAccessTokenProvider,
        biometricAvailable,
        error,
        isBusy,
        onUnlockWithPin,
        onUnlockWithBiometric,
        onUseAnotherAccount,
        onForgotPin,
    )
}
