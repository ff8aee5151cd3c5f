/*
 * Watches the activity's lifecycle and, each time it starts while the user is logged in, tries to
 * restore the authenticated session in a coroutine, at most once every 15 seconds. The
 * session-restore effect class is used as the body of a Compose DisposableEffect: invoking it
 * builds and registers the observer, and the returned SessionObserverDisposable removes that same
 * observer when the effect leaves composition. The observer reads and writes shared Compose state,
 * and only the sign-in-required outcome calls transitionToSignedOut, which resets the UI and auth
 * state.
 */
package com.garleza.superapp

import android.content.Context
import android.os.SystemClock
import android.util.Log

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope

import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.auth.SessionRecoveryState
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.ui.screens.CustomerAppResumeState

import kotlinx.coroutines.launch

/**
 * Pairs the activity with the exact observer instance that was registered, so dispose can remove
 * it.
 */
private class SessionObserverDisposable(
    private val activity: MainActivity,
    private val lifecycleObserver: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Removing the observer stops later starts from triggering restores after the effect is
     * disposed or restarted.
     */
    override fun dispose() {
        activity.lifecycle.removeObserver(lifecycleObserver)
    }
}

internal class DisposableSessionRestoreEffect(
    private val activity: MainActivity,
    private val isLoggedInState: MutableState<Boolean>,
    private val lastForegroundSessionRestoreAt: MutableState<Long>,
    private val errorState: MutableState<String?>,
    private val context: Context,
    private val organizationScopeStore: OrganizationScopeStore,
    private val customerResumeStateStore: CustomerResumeStateStore,
    private val authRoute: MutableState<MainActivity.AuthRoute>,
    private val registrationDone: MutableState<MainActivity.RegistrationDone?>,
    private val activeMiniApp: MutableState<MiniAppManifest?>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
    private val stepUpBusy: MutableState<Boolean>,
    private val stepUpError: MutableState<String?>,
    private val pinSetupBusy: MutableState<Boolean>,
    private val pinSetupError: MutableState<String?>,
    private val pendingCustomerPin: MutableState<String?>,
    private val showBiometricOptIn: MutableState<Boolean>,
    private val customerResumeState: MutableState<CustomerAppResumeState?>,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
    private val rememberedCustomerStateStore: RememberedCustomerStore
) : (DisposableEffectScope) -> DisposableEffectResult {
    // Builds a new observer on each invocation, so every effect run registers exactly one observer
    // and later removes that same one.
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // The observer does nothing while isLoggedInState is false and reacts only to ON_START.
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            if (!isLoggedInState.value) return@LifecycleEventObserver
            when (event) {
                Lifecycle.Event.ON_START -> {
                    // When this returns true, the start is skipped before the throttle timestamp
                    // is read or written, so the skip does not use up the 15-second window.
                    if (AppLockBypass.consumeSuppressedForegroundSessionRestore()) {
                        return@LifecycleEventObserver
                    }
                    // elapsedRealtime is monotonic and keeps counting during deep sleep, so
                    // changes to the wall clock cannot defeat the throttle.
                    val now = SystemClock.elapsedRealtime()
                    // Restore at most once every 15 seconds while the session is restorable.
                    val canAttemptRestore = activity.repo.canRestoreSession() &&
                        activity.repo.isSessionCompatibleWithCurrentApp() &&
                        now - lastForegroundSessionRestoreAt.value >= 15_000L
                    // With the last restore at 100_000 ms, a start at 110_000 gives a gap of
                    // 10_000 and is skipped, while a start at 116_000 gives 16_000 and proceeds.
                    if (!canAttemptRestore) {
                        return@LifecycleEventObserver
                    }
                    // The timestamp is stamped before launching, so a second ON_START while a
                    // restore is still running is throttled, and a recoverable failure still
                    // counts toward the window.
                    lastForegroundSessionRestoreAt.value = now
                    activity.lifecycleScope.launch {
                        // Any result not matched below, as well as a null result, is ignored.
                        when (activity.repo.restoreAuthenticatedSession()) {
                            SessionRecoveryState.ACTIVE -> {
                                // When the session does not match the current app, the method
                                // returns without changing isLoggedInState or errorState.
                                if (!activity.ensureSessionMatchesCurrentAppAfterAuthentication()) return@launch
                                isLoggedInState.value = true
                                errorState.value = null
                            }
                            // Logs a warning and leaves the auth state as it is, so a transient
                            // failure does not sign the user out.
                            SessionRecoveryState.RECOVERABLE_FAILURE -> {
                                Log.w("MainActivity", "Foreground session restore failed transiently; keeping current auth state")
                            }
                            SessionRecoveryState.SIGN_IN_REQUIRED -> {
                                // Clears the stored session before resetting the UI, so the
                                // signed-out screens never run against a stale local session.
                                activity.repo.clearLocalSession()
                                transitionToSignedOut(activity = activity,
                                    context = context,
                                    organizationScopeStore = organizationScopeStore,
                                    customerResumeStateStore = customerResumeStateStore,
                                    isLoggedInState = isLoggedInState,
                                    authRoute = authRoute,
                                    registrationDone = registrationDone,
                                    activeMiniApp = activeMiniApp,
                                    appUnlocked = appUnlocked,
                                    unlockError = unlockError,
                                    pendingSensitiveAction = pendingSensitiveAction,
                                    stepUpBusy = stepUpBusy,
                                    stepUpError = stepUpError,
                                    pinSetupBusy = pinSetupBusy,
                                    pinSetupError = pinSetupError,
                                    pendingCustomerPin = pendingCustomerPin,
                                    showBiometricOptIn = showBiometricOptIn,
                                    customerResumeState = customerResumeState,
                                    rememberedCustomer = rememberedCustomer,
                                    securitySettings = securitySettings,
                                    customerLoginRoute = customerLoginRoute,
                                    rememberedCustomerStateStore = rememberedCustomerStateStore,
                                    errorState = errorState,
                                    preserveRememberedCustomer = true
                                )
                            }
                            else -> Unit
                        }
                    }
                }
                else -> Unit
            }
        }
        // A LifecycleRegistry brings a new observer up to its current state, so adding the
        // observer while the activity is already started delivers ON_START at once and can trigger
        // a restore attempt.
        activity.lifecycle.addObserver(lifecycleObserver)
        return SessionObserverDisposable(activity, lifecycleObserver)
    }
}
