/*
 * Keeps Compose session state in step with the stored security settings when a customer signs in
 * or out. refreshSecuritySettings reloads the settings, unlocks the app when no service PIN is
 * set, and recomputes the login route only while signed out. handleSuccessfulSignIn marks the
 * session logged in, drops resume state, reloads cached profile image values, syncs the remembered
 * customer, then refreshes settings and unlocks. transitionToSignedOut clears notification and
 * organization data, resets lock, step-up and PIN-setup state, and either keeps or clears the
 * remembered customer. The functions only write to state holders and stores passed in by the
 * caller.
 */
package com.garleza.superapp

import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

internal fun refreshSecuritySettings(
    securityStore: AppSecurityStore,
    securitySettings: androidx.compose.runtime.MutableState<AppSecuritySettings>,
    lastUserInteractionAt: androidx.compose.runtime.MutableState<Long>,
    appUnlocked: androidx.compose.runtime.MutableState<Boolean>,
    unlockError: androidx.compose.runtime.MutableState<String?>,
    isLoggedInState: androidx.compose.runtime.MutableState<Boolean>,
    activity: MainActivity,
    rememberedCustomer: androidx.compose.runtime.MutableState<RememberedCustomerAccount?>,
    customerLoginRoute: androidx.compose.runtime.MutableState<MainActivity.CustomerLoginRoute>,
) {
    // The settings are read first because both the PIN check and resolveCustomerLoginRoute below
    // read securitySettings.value.
    securitySettings.value = securityStore.readSettings()
    // With no service PIN there is nothing to unlock with, so the app is marked unlocked; when a
    // PIN exists, appUnlocked keeps whatever value it had.
    if (!securitySettings.value.hasServicePin) {
        markAppUnlocked(
            lastUserInteractionAt = lastUserInteractionAt,
            appUnlocked = appUnlocked,
            unlockError = unlockError,
        )
    }
    // The route is only recomputed while signed out; when logged in it keeps its last value.
    if (!isLoggedInState.value) {
        customerLoginRoute.value = resolveCustomerLoginRoute(
            activity = activity,
            rememberedCustomer = rememberedCustomer,
            securitySettings = securitySettings,
        )
    }
}

internal suspend fun handleSuccessfulSignIn(
    activity: MainActivity,
    coreBaseUrl: String,
    customerResumeStateStore: CustomerResumeStateStore,
    uiPreferencesStore: AppUiPreferencesStore,
    errorState: androidx.compose.runtime.MutableState<String?>,
    isLoggedInState: androidx.compose.runtime.MutableState<Boolean>,
    customerResumeState: androidx.compose.runtime.MutableState<CustomerAppResumeState?>,
    cachedProfileImageDataUri: androidx.compose.runtime.MutableState<String?>,
    cachedProfileImageUrl: androidx.compose.runtime.MutableState<String?>,
    rememberedCustomerStateStore: RememberedCustomerStore,
    rememberedCustomer: androidx.compose.runtime.MutableState<RememberedCustomerAccount?>,
    securitySettings: androidx.compose.runtime.MutableState<AppSecuritySettings>,
    customerLoginRoute: androidx.compose.runtime.MutableState<MainActivity.CustomerLoginRoute>,
    securityStore: AppSecurityStore,
    lastUserInteractionAt: androidx.compose.runtime.MutableState<Long>,
    appUnlocked: androidx.compose.runtime.MutableState<Boolean>,
    unlockError: androidx.compose.runtime.MutableState<String?>,
    pinSetupBusy: androidx.compose.runtime.MutableState<Boolean>,
    pinSetupError: androidx.compose.runtime.MutableState<String?>,
    pendingCustomerPin: androidx.compose.runtime.MutableState<String?>,
    showBiometricOptIn: androidx.compose.runtime.MutableState<Boolean>,
) {
    // This runs before any state is touched, so if it throws, none of the sign-in state below is
    // set.
    activity.warmAuthenticatedProfileCache(coreBaseUrl)
    errorState.value = null
    // Set before syncRememberedCustomer and refreshSecuritySettings, so refreshSecuritySettings
    // sees a logged-in session and skips its login-route recomputation.
    isLoggedInState.value = true
    // Resume state is dropped both in memory and in the store.
    customerResumeState.value = null
    customerResumeStateStore.clear()
    cachedProfileImageDataUri.value = uiPreferencesStore.readProfileImageDataUri()
    cachedProfileImageUrl.value = uiPreferencesStore.readProfileImageUrl()
    syncRememberedCustomer(
        rememberedCustomerStateStore = rememberedCustomerStateStore,
        rememberedCustomer = rememberedCustomer,
        isLoggedInState = isLoggedInState,
        activity = activity,
        securitySettings = securitySettings,
        customerLoginRoute = customerLoginRoute,
    )
    // This may already unlock the app when no PIN is set, but markAppUnlocked below runs either
    // way, so a successful sign-in leaves the app unlocked even when a service PIN exists.
    refreshSecuritySettings(
        securityStore = securityStore,
        securitySettings = securitySettings,
        lastUserInteractionAt = lastUserInteractionAt,
        appUnlocked = appUnlocked,
        unlockError = unlockError,
        isLoggedInState = isLoggedInState,
        activity = activity,
        rememberedCustomer = rememberedCustomer,
        customerLoginRoute = customerLoginRoute,
    )
    markAppUnlocked(
        lastUserInteractionAt = lastUserInteractionAt,
        appUnlocked = appUnlocked,
        unlockError = unlockError,
    )
    // PIN-setup and biometric opt-in state is reset last, after the session is marked logged in
    // and unlocked.
    pinSetupBusy.value = false
    pinSetupError.value = null
    pendingCustomerPin.value = null
    showBiometricOptIn.value = false
}

internal fun transitionToSignedOut(
    context: android.content.Context,
    organizationScopeStore: OrganizationScopeStore,
    customerResumeStateStore: CustomerResumeStateStore,
    isLoggedInState: androidx.compose.runtime.MutableState<Boolean>,
    authRoute: androidx.compose.runtime.MutableState<MainActivity.AuthRoute>,
    registrationDone: androidx.compose.runtime.MutableState<MainActivity.RegistrationDone?>,
    activeMiniApp: androidx.compose.runtime.MutableState<MiniAppManifest?>,
    appUnlocked: androidx.compose.runtime.MutableState<Boolean>,
    unlockError: androidx.compose.runtime.MutableState<String?>,
    pendingSensitiveAction: androidx.compose.runtime.MutableState<PendingSensitiveAction?>,
    stepUpBusy: androidx.compose.runtime.MutableState<Boolean>,
    stepUpError: androidx.compose.runtime.MutableState<String?>,
    pinSetupBusy: androidx.compose.runtime.MutableState<Boolean>,
    pinSetupError: androidx.compose.runtime.MutableState<String?>,
    pendingCustomerPin: androidx.compose.runtime.MutableState<String?>,
    showBiometricOptIn: androidx.compose.runtime.MutableState<Boolean>,
    customerResumeState: androidx.compose.runtime.MutableState<CustomerAppResumeState?>,
    activity: MainActivity,
    rememberedCustomer: androidx.compose.runtime.MutableState<RememberedCustomerAccount?>,
    securitySettings: androidx.compose.runtime.MutableState<AppSecuritySettings>,
    customerLoginRoute: androidx.compose.runtime.MutableState<MainActivity.CustomerLoginRoute>,
    rememberedCustomerStateStore: RememberedCustomerStore,
    errorState: androidx.compose.runtime.MutableState<String?>,
    preserveRememberedCustomer: Boolean,
    notice: String? = null,
) {
    // Mark this device's push token as no longer registered.
    com.garleza.superapp.notifications.FcmTokenStore.markUnregistered(context)
    // Clear the in-app notification inbox.
    com.garleza.superapp.notifications.InAppNotificationsStore(context).clear()
    // Dismiss every still-visible notification.
    androidx.core.app.NotificationManagerCompat.from(context).cancelAll()
    // Organization scope is cleared in every case, even when the remembered customer is kept.
    organizationScopeStore.clear()
    isLoggedInState.value = false
    authRoute.value = MainActivity.AuthRoute.LOGIN
    registrationDone.value = null
    activeMiniApp.value = null
    // The signed-out state is set unlocked with no error, whether or not a service PIN is
    // configured.
    appUnlocked.value = true
    unlockError.value = null
    pendingSensitiveAction.value = null
    stepUpBusy.value = false
    stepUpError.value = null
    pinSetupBusy.value = false
    pinSetupError.value = null
    pendingCustomerPin.value = null
    showBiometricOptIn.value = false
    // Resume state is kept only when the remembered customer is kept. For example,
    // preserveRememberedCustomer = false clears resume state here and the remembered customer
    // below.
    if (!preserveRememberedCustomer) {
        customerResumeState.value = null
        customerResumeStateStore.clear()
    }
    // When the remembered customer is kept, the login route is recomputed from it and the current
    // security settings. Otherwise clearRememberedCustomer is handed the store, the state and the
    // route together.
    if (preserveRememberedCustomer) {
        customerLoginRoute.value = resolveCustomerLoginRoute(
            activity = activity,
            rememberedCustomer = rememberedCustomer,
            securitySettings = securitySettings,
        )
    } else {
        clearRememberedCustomer(
            rememberedCustomerStateStore = rememberedCustomerStateStore,
            rememberedCustomer = rememberedCustomer,
            customerLoginRoute = customerLoginRoute,
        )
    }
    // The notice is written last. With the default null, any earlier error is cleared; a passed
    // message becomes the visible error text on the signed-out screen.
    errorState.value = notice
}
