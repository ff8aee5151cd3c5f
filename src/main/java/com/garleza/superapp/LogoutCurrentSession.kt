/*
 * Ends the signed-in session in a fixed order: analytics, push token, local security state, SSO
 * logout, then the signed-out transition. Each UI flag it touches is a MutableState owned by the
 * caller and written in place through refreshSecuritySettings and transitionToSignedOut. The SSO
 * result decides two things: which notice is shown and whether afterTransition runs.
 */
package com.garleza.superapp

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState

import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.FcmTokenStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

import kotlinx.coroutines.withTimeoutOrNull

/**
 * The flag requireSsoEndBeforeAfterTransition makes the SSO outcome matter. With it false,
 * noticeOnSuccess is shown and afterTransition always runs. With it true, both depend on the
 * browser session actually ending.
 */
internal suspend fun MainActivity.logoutCurrentSession(
    analyticsTracker: AnalyticsTracker,
    context: Context,
    securityStore: AppSecurityStore,
    preserveRememberedCustomer: Boolean,
    requireSsoEndBeforeAfterTransition: Boolean = false,
    noticeOnSuccess: String? = null,
    afterTransition: () -> Unit = LogoutCurrentSessionNoOp,
    dashboardRepo: CustomerDashboardRepository,
    securitySettings: MutableState<AppSecuritySettings>,
    lastUserInteractionAt: MutableState<Long>,
    appUnlocked: MutableState<Boolean>,
    unlockError: MutableState<String?>,
    isLoggedInState: MutableState<Boolean>,
    rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
    organizationScopeStore: OrganizationScopeStore,
    customerResumeStateStore: CustomerResumeStateStore,
    authRoute: MutableState<MainActivity.AuthRoute>,
    registrationDone: MutableState<MainActivity.RegistrationDone?>,
    activeMiniApp: MutableState<MiniAppManifest?>,
    pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
    stepUpBusy: MutableState<Boolean>,
    stepUpError: MutableState<String?>,
    pinSetupBusy: MutableState<Boolean>,
    pinSetupError: MutableState<String?>,
    pendingCustomerPin: MutableState<String?>,
    showBiometricOptIn: MutableState<Boolean>,
    customerResumeState: MutableState<CustomerAppResumeState?>,
    rememberedCustomerStateStore: RememberedCustomerStore,
    errorState: MutableState<String?>,
) {
    // The session-end event is recorded first and then flushed, for at most 1,500 ms, so it goes
    // out before the session state is cleared.
    analyticsTracker.trackSessionEnd("logout")
    analyticsTracker.flushBlocking(trigger = "logout", budgetMs = 1_500L)
    // A null or blank stored token skips the server call entirely.
    FcmTokenStore.getToken(context)
        ?.takeIf { it.isNotBlank() }
        ?.let { token ->
            val result = withTimeoutOrNull(5_000L) {
                runCatching { dashboardRepo.unregisterPushToken(token) }
            }
            if (result == null) {
                Log.w("MainActivity", "Timed out unregistering FCM token for current session")
            } else {
                result.onFailure { throwable ->
                    Log.w("MainActivity", "Failed to unregister FCM token for current session", throwable)
                }
            }
        }
    // This runs whether or not the unregister call succeeded, timed out or was skipped.
    FcmTokenStore.markUnregistered(context)
    securityStore.clearServicePin()
    // The security state is reloaded right after the service PIN is cleared, so the caller's
    // settings and lock flags reflect the removal before the SSO logout.
    refreshSecuritySettings(
        securityStore = securityStore,
        securitySettings = securitySettings,
        lastUserInteractionAt = lastUserInteractionAt,
        appUnlocked = appUnlocked,
        unlockError = unlockError,
        isLoggedInState = isLoggedInState,
        activity = this,
        rememberedCustomer = rememberedCustomer,
        customerLoginRoute = customerLoginRoute,
    )
    // The result is a Boolean that reports whether the browser SSO session ended.
    val browserSessionEnded = repo.logoutAndAwaitSsoEnd()
    // For example, with requireSsoEndBeforeAfterTransition true and browserSessionEnded false, the
    // error_business_account_switch_failed text replaces noticeOnSuccess. In every other case
    // noticeOnSuccess is passed through, even when it is null.
    val endedNotice = when {
        requireSsoEndBeforeAfterTransition && !browserSessionEnded ->
            getString(R.string.error_business_account_switch_failed)
        else -> noticeOnSuccess
    }
    // The signed-out transition always runs, even when the SSO end is required but failed. Only
    // afterTransition is held back in that case.
    transitionToSignedOut(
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
        activity = this,
        rememberedCustomer = rememberedCustomer,
        securitySettings = securitySettings,
        customerLoginRoute = customerLoginRoute,
        rememberedCustomerStateStore = rememberedCustomerStateStore,
        errorState = errorState,
        preserveRememberedCustomer = preserveRememberedCustomer,
        notice = endedNotice,
    )
    // The follow-up only runs once the previous SSO browser session is known to have ended, when that is required.
    if (!requireSsoEndBeforeAfterTransition || browserSessionEnded) {
        afterTransition()
    }
}
