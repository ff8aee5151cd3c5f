/*
 * Signs a customer in with an identifier and password entered in the app itself. The repository's
 * Result drives two branches. On success, the session is checked against the current app, and then
 * handleSuccessfulSignIn gets the shared Compose states and stores to finish sign-in. On failure,
 * an error message is shown and a failed-login security event is sent in a separate coroutine.
 * Both branches clear the busy flag before doing anything else.
 */
package com.garleza.superapp

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope

import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

import kotlinx.coroutines.launch

internal suspend fun beginEmbeddedCustomerLogin(
    activity: MainActivity,
    identifier: String,
    password: String,
    isBusyState: MutableState<Boolean>,
    errStartLoginFailed: String,
    errorState: MutableState<String?>,
    context: Context,
    coreBaseUrl: String,
    customerResumeStateStore: CustomerResumeStateStore,
    uiPreferencesStore: AppUiPreferencesStore,
    isLoggedInState: MutableState<Boolean>,
    customerResumeState: MutableState<CustomerAppResumeState?>,
    cachedProfileImageDataUri: MutableState<String?>,
    cachedProfileImageUrl: MutableState<String?>,
    rememberedCustomerStateStore: RememberedCustomerStore,
    rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    securitySettings: MutableState<AppSecuritySettings>,
    customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
    securityStore: AppSecurityStore,
    lastUserInteractionAt: MutableState<Long>,
    appUnlocked: MutableState<Boolean>,
    unlockError: MutableState<String?>,
    pinSetupBusy: MutableState<Boolean>,
    pinSetupError: MutableState<String?>,
    pendingCustomerPin: MutableState<String?>,
    showBiometricOptIn: MutableState<Boolean>,
) {
    // The call is awaited, so nothing below runs until loginWithPassword returns its Result.
    activity.repo.loginWithPassword(identifier, password)
        .onSuccess { _ ->
            isBusyState.value = false
            // Because onSuccess is inline, this return leaves beginEmbeddedCustomerLogin itself.
            // When the session does not match, handleSuccessfulSignIn is skipped and no error is
            // set here.
            if (!activity.ensureSessionMatchesCurrentAppAfterAuthentication()) return
            handleSuccessfulSignIn(
                activity = activity,
                coreBaseUrl = coreBaseUrl,
                customerResumeStateStore = customerResumeStateStore,
                uiPreferencesStore = uiPreferencesStore,
                errorState = errorState,
                isLoggedInState = isLoggedInState,
                customerResumeState = customerResumeState,
                cachedProfileImageDataUri = cachedProfileImageDataUri,
                cachedProfileImageUrl = cachedProfileImageUrl,
                rememberedCustomerStateStore = rememberedCustomerStateStore,
                rememberedCustomer = rememberedCustomer,
                securitySettings = securitySettings,
                customerLoginRoute = customerLoginRoute,
                securityStore = securityStore,
                lastUserInteractionAt = lastUserInteractionAt,
                appUnlocked = appUnlocked,
                unlockError = unlockError,
                pinSetupBusy = pinSetupBusy,
                pinSetupError = pinSetupError,
                pendingCustomerPin = pendingCustomerPin,
                showBiometricOptIn = showBiometricOptIn,
            )
        }
        .onFailure { failure ->
            isBusyState.value = false
            // A failure whose message is null shows errStartLoginFailed instead.
            errorState.value = failure.message ?: errStartLoginFailed
            // The report runs in its own coroutine on the activity's lifecycle scope, so the error
            // appears without waiting for the report, and the report is cancelled if that
            // lifecycle is destroyed.
            activity.lifecycleScope.launch {
                reportLoginFailure(context, coreBaseUrl, identifier, failure, activity)
            }
        }
}
