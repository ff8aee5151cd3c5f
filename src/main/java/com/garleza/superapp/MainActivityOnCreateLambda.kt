/*
 * Wraps the Compose state holders shared by MainActivity's content so each can be read and
 * assigned as a plain property, with every read and write going to the holder's value and so
 * reaching any composable that observes it. Decisions about the remembered customer and unlocking
 * live in top-level functions that take the MutableState holders directly, and the class members
 * only forward their constructor fields to them. syncRememberedCustomer reloads the account from
 * the store and, for a logged-out user, asks resolveCustomerLoginRoute to choose FIRST_TIME,
 * REMEMBERED_UNLOCK or REMEMBERED_REAUTH. The remaining top-level helpers each read or write one
 * holder.
 */
package com.garleza.superapp

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.MainActivity.AuthRoute
import com.garleza.superapp.MainActivity.CustomerLoginRoute
import com.garleza.superapp.MainActivity.RegistrationDone
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.preferences.AppThemeMode
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.ui.screens.CustomerAppResumeState

// Lambda created in MainActivity's onCreate. It holds the state getters and setters over the
// delegated mutable states, plus the helpers that resolve, sync and clear the remembered
// customer and mark the app as unlocked.
private class MainActivityOnCreateLambda(
    private val activity: MainActivity,
    private val rememberedCustomerStateStore: RememberedCustomerStore,
    private var languageTagDelegate: MutableState<String>,
    private var showLanguageDialogDelegate: MutableState<Boolean>,
    private var isBusyStateDelegate: MutableState<Boolean>,
    private var errorStateDelegate: MutableState<String?>,
    private var isLoggedInStateDelegate: MutableState<Boolean>,
    private var lastForegroundSessionRestoreAtDelegate: MutableState<Long>,
    private var securitySettingsDelegate: MutableState<AppSecuritySettings>,
    private var appUnlockedDelegate: MutableState<Boolean>,
    private var lastUserInteractionAtDelegate: MutableState<Long>,
    private var unlockBusyDelegate: MutableState<Boolean>,
    private var unlockErrorDelegate: MutableState<String?>,
    private var cachedProfileImageDataUriDelegate: MutableState<String?>,
    private var cachedProfileImageUrlDelegate: MutableState<String?>,
    private var rememberedCustomerDelegate: MutableState<RememberedCustomerAccount?>,
    private var customerLoginRouteDelegate: MutableState<CustomerLoginRoute>,
    private var customerResumeStateDelegate: MutableState<CustomerAppResumeState>,
    private var pendingCustomerPinDelegate: MutableState<String?>,
    private var pinSetupErrorDelegate: MutableState<String>,
    private var pinSetupBusyDelegate: MutableState<Boolean>,
    private var showBiometricOptInDelegate: MutableState<Boolean>,
    private var pendingSensitiveActionDelegate: MutableState<PendingSensitiveAction?>,
    private var stepUpBusyDelegate: MutableState<Boolean>,
    private var stepUpErrorDelegate: MutableState<String>,
    private var activeMiniAppDelegate: MutableState<MiniAppManifest?>,
    private var availableMiniAppsDelegate: MutableState<List<MiniAppManifest>>,
    private var authRouteDelegate: MutableState<AuthRoute>,
    private var registrationDoneDelegate: MutableState<RegistrationDone?>,
) {
    // Each property from here down to registrationDone has no backing field of its own: assigning
    // it writes the matching delegate's value, so the change is shared with every other piece
    // holding that same MutableState rather than kept as a local copy.
    private var languageTag: String
        get() = languageTagDelegate.value
        set(value) {
            languageTagDelegate.value = value
        }

    private var showLanguageDialog: Boolean
        get() = showLanguageDialogDelegate.value
        set(value) {
            showLanguageDialogDelegate.value = value
        }

    private var isBusy: Boolean
        get() = isBusyStateDelegate.value
        set(value) {
            isBusyStateDelegate.value = value
        }

    private var error: String?
        get() = errorStateDelegate.value
        set(value) {
            errorStateDelegate.value = value
        }

    private var isLoggedIn: Boolean
        get() = isLoggedInStateDelegate.value
        set(value) {
            isLoggedInStateDelegate.value = value
        }

    private var lastForegroundSessionRestoreAt: Long
        get() = lastForegroundSessionRestoreAtDelegate.value
        set(value) {
            lastForegroundSessionRestoreAtDelegate.value = value
        }

    private var securitySettings: AppSecuritySettings
        get() = securitySettingsDelegate.value
        set(value) {
            securitySettingsDelegate.value = value
        }

    private var appUnlocked: Boolean
        get() = appUnlockedDelegate.value
        set(value) {
            appUnlockedDelegate.value = value
        }

    // markAppUnlocked fills this from SystemClock.elapsedRealtime, so after an unlock it holds
    // milliseconds since boot and is only comparable with values from that same clock.
    private var lastUserInteractionAt: Long
        get() = lastUserInteractionAtDelegate.value
        set(value) {
            lastUserInteractionAtDelegate.value = value
        }

    private var unlockBusy: Boolean
        get() = unlockBusyDelegate.value
        set(value) {
            unlockBusyDelegate.value = value
        }

    private var unlockError: String?
        get() = unlockErrorDelegate.value
        set(value) {
            unlockErrorDelegate.value = value
        }

    private var cachedProfileImageDataUri: String?
        get() = cachedProfileImageDataUriDelegate.value
        set(value) {
            cachedProfileImageDataUriDelegate.value = value
        }

    private var cachedProfileImageUrl: String?
        get() = cachedProfileImageUrlDelegate.value
        set(value) {
            cachedProfileImageUrlDelegate.value = value
        }

    private var rememberedCustomer: RememberedCustomerAccount?
        get() = rememberedCustomerDelegate.value
        set(value) {
            rememberedCustomerDelegate.value = value
        }

    private var customerLoginRoute: CustomerLoginRoute
        get() = customerLoginRouteDelegate.value
        set(value) {
            customerLoginRouteDelegate.value = value
        }

    private var customerResumeState: CustomerAppResumeState
        get() = customerResumeStateDelegate.value
        set(value) {
            customerResumeStateDelegate.value = value
        }

    private var pendingCustomerPin: String?
        get() = pendingCustomerPinDelegate.value
        set(value) {
            pendingCustomerPinDelegate.value = value
        }

    private var pinSetupError: String
        get() = pinSetupErrorDelegate.value
        set(value) {
            pinSetupErrorDelegate.value = value
        }

    private var pinSetupBusy: Boolean
        get() = pinSetupBusyDelegate.value
        set(value) {
            pinSetupBusyDelegate.value = value
        }

    private var showBiometricOptIn: Boolean
        get() = showBiometricOptInDelegate.value
        set(value) {
            showBiometricOptInDelegate.value = value
        }

    private var pendingSensitiveAction: PendingSensitiveAction?
        get() = pendingSensitiveActionDelegate.value
        set(value) {
            pendingSensitiveActionDelegate.value = value
        }

    private var stepUpBusy: Boolean
        get() = stepUpBusyDelegate.value
        set(value) {
            stepUpBusyDelegate.value = value
        }

    private var stepUpError: String
        get() = stepUpErrorDelegate.value
        set(value) {
            stepUpErrorDelegate.value = value
        }

    private var activeMiniApp: MiniAppManifest?
        get() = activeMiniAppDelegate.value
        set(value) {
            activeMiniAppDelegate.value = value
        }

    private var availableMiniApps: List<MiniAppManifest>
        get() = availableMiniAppsDelegate.value
        set(value) {
            availableMiniAppsDelegate.value = value
        }

    private var authRoute: AuthRoute
        get() = authRouteDelegate.value
        set(value) {
            authRouteDelegate.value = value
        }

    private var registrationDone: RegistrationDone?
        get() = registrationDoneDelegate.value
        set(value) {
            registrationDoneDelegate.value = value
        }

    // Forwards to the top-level function, handing over the store plus the five holders it reads or
    // writes, so the result lands in the same states this class exposes.
    fun syncRememberedCustomer() = com.garleza.superapp.syncRememberedCustomer(
        rememberedCustomerStateStore, rememberedCustomerDelegate, isLoggedInStateDelegate, activity, securitySettingsDelegate, customerLoginRouteDelegate,
    )

    // Forwards to the top-level clearRememberedCustomer, which resets the stored account, the
    // in-memory account and the login route together.
    private fun clearRememberedCustomer() =
        com.garleza.superapp.clearRememberedCustomer(rememberedCustomerStateStore, rememberedCustomerDelegate, customerLoginRouteDelegate)

    // Forwards only the three holders a successful unlock changes; unlockBusy is not among them
    // and stays as it was.
    fun markAppUnlocked() = com.garleza.superapp.markAppUnlocked(lastUserInteractionAtDelegate, appUnlockedDelegate, unlockErrorDelegate)

}

// Reloads the remembered customer and, while logged out, recomputes the login route.
internal fun syncRememberedCustomer(
    rememberedCustomerStateStore: RememberedCustomerStore,
    rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    isLoggedInState: MutableState<Boolean>,
    activity: MainActivity,
    securitySettings: MutableState<AppSecuritySettings>,
    customerLoginRoute: MutableState<CustomerLoginRoute>,
) {
    // The store is read on every call instead of cached, so the in-memory account follows whatever
    // was last saved or cleared there; a null read means no remembered customer.
    rememberedCustomer.value = rememberedCustomerStateStore.read()
    // While logged in, the route keeps its previous value, even if the account just read differs
    // from the one that route was computed for.
    if (!isLoggedInState.value) {
        // This must follow the read above, because resolveCustomerLoginRoute reads the
        // rememberedCustomer holder; swapping the two lines would choose the route from the
        // previous account.
        customerLoginRoute.value = resolveCustomerLoginRoute(activity, rememberedCustomer, securitySettings)
    }
}

/**
 * Sets the route to FIRST_TIME directly, which matches what resolveCustomerLoginRoute returns for
 * a null account, and does so whether or not the user is logged in.
 */
internal fun clearRememberedCustomer(
    rememberedCustomerStateStore: RememberedCustomerStore,
    rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    customerLoginRoute: MutableState<CustomerLoginRoute>,
) {
    // The store is cleared first, so if clear() throws, the in-memory account and the route are
    // left unchanged instead of disagreeing with the store.
    rememberedCustomerStateStore.clear()
    rememberedCustomer.value = null
    customerLoginRoute.value = CustomerLoginRoute.FIRST_TIME
}

/**
 * Puts the three states into their unlocked form: interaction time set to now, unlocked true,
 * error cleared.
 */
internal fun markAppUnlocked(lastUserInteractionAt: MutableState<Long>, appUnlocked: MutableState<Boolean>, unlockError: MutableState<String?>) {
    // elapsedRealtime counts milliseconds since boot, including time spent in deep sleep, and does
    // not move when the wall clock is changed.
    lastUserInteractionAt.value = SystemClock.elapsedRealtime()
    appUnlocked.value = true
    // Drops any message left by an earlier failed attempt so it is not shown once the app is open.
    unlockError.value = null
}

// Writers and readers of the content's state holders, for the pieces that share them.
internal fun setErrorState(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setAuthRoute(state: MutableState<AuthRoute>, value: AuthRoute) { state.value = value }
internal fun setLoggedIn(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Returns the value at call time; when called during composition, the read subscribes that
 * composable to later changes of the state.
 */
internal fun isLoggedIn(state: MutableState<Boolean>): Boolean = state.value
internal fun setAppUnlocked(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setUnlockBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setUnlockError(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setLastUserInteractionAt(state: MutableState<Long>, value: Long) { state.value = value }
/**
 * Returns the current settings object held by the state; hasServicePin on it feeds the route
 * decision in resolveCustomerLoginRoute.
 */
internal fun readSecuritySettings(state: MutableState<AppSecuritySettings>): AppSecuritySettings = state.value
internal fun setPendingSensitiveAction(state: MutableState<PendingSensitiveAction?>, value: PendingSensitiveAction?) { state.value = value }
internal fun setStepUpBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Reads the step-up busy flag at call time, like isLoggedIn.
 */
internal fun isStepUpBusy(state: MutableState<Boolean>): Boolean = state.value
internal fun setStepUpError(state: MutableState<String?>, value: String?) { state.value = value }
internal fun readStepUpError(state: MutableState<String?>): String? = state.value
/**
 * Replaces the theme mode held by the state; anything reading the same holder sees the new mode.
 */
internal fun updateThemeModeState(state: MutableState<AppThemeMode>, value: AppThemeMode) { state.value = value }

/**
 * Derives the route only from the current values of the two holders and the repo, and writes
 * nothing; the branches are tried top to bottom and the first match wins.
 */
internal fun resolveCustomerLoginRoute(
    activity: MainActivity,
    rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    securitySettings: MutableState<AppSecuritySettings>,
): CustomerLoginRoute =
    when {
        // A missing account gives FIRST_TIME whatever the security settings say, for example even
        // when hasServicePin is true.
        rememberedCustomer.value == null -> CustomerLoginRoute.FIRST_TIME
        // && short-circuits, so canRestoreSession is only called when a service PIN is set.
        // Example: account present, PIN set and session restorable gives REMEMBERED_UNLOCK; the
        // same with canRestoreSession false, or with no PIN, falls through to REMEMBERED_REAUTH.
        securitySettings.value.hasServicePin && activity.repo.canRestoreSession() -> CustomerLoginRoute.REMEMBERED_UNLOCK
        else -> CustomerLoginRoute.REMEMBERED_REAUTH
    }
