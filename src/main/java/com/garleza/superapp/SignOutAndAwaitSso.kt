/*
 * Signs the customer out, waits for the single sign-on session to end, then shows the customer
 * login choices again. invoke marks unlock as busy at once and hands the rest to a coroutine on
 * the activity's lifecycleScope. There it handles, one after another, the FCM token record, the
 * service PIN, the security state, the repository session and the shared signed-out state. The
 * remembered customer is kept, and unlockBusy is released only at the end of that coroutine.
 */
package com.garleza.superapp

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope

import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.MainActivityLoginHelpers.Companion.showCustomerLoginChoices
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.notifications.FcmTokenStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

import kotlinx.coroutines.launch

/**
 * Takes the same state holders as PinResetSignOut, plus unlockBusy and isBusyState, which it
 * passes on to showCustomerLoginChoices; it takes no notice text. Like PinResetSignOut, an
 * instance runs as a no-argument callback.
 */
internal class SignOutAndAwaitSso(
    private val activity: MainActivity,
    private val unlockBusy: MutableState<Boolean>,
    private val context: Context,
    private val securityStore: AppSecurityStore,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val isLoggedInState: MutableState<Boolean>,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
    private val organizationScopeStore: OrganizationScopeStore,
    private val customerResumeStateStore: CustomerResumeStateStore,
    private val authRoute: MutableState<MainActivity.AuthRoute>,
    private val registrationDone: MutableState<MainActivity.RegistrationDone?>,
    private val activeMiniApp: MutableState<MiniAppManifest?>,
    private val pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
    private val stepUpBusy: MutableState<Boolean>,
    private val stepUpError: MutableState<String?>,
    private val pinSetupBusy: MutableState<Boolean>,
    private val pinSetupError: MutableState<String?>,
    private val pendingCustomerPin: MutableState<String?>,
    private val showBiometricOptIn: MutableState<Boolean>,
    private val customerResumeState: MutableState<CustomerAppResumeState?>,
    private val rememberedCustomerStateStore: RememberedCustomerStore,
    private val errorState: MutableState<String?>,
    private val isBusyState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // This is set before the launch, so the busy state is already visible when invoke returns,
        // while the sign-out work is still pending in the coroutine.
        setUnlockBusy(unlockBusy, true)
        // The SSO session is ended before the customer login choices are shown again.
        activity.lifecycleScope.launch {
            // The coroutine belongs to the activity's lifecycleScope, so it is cancelled if the
            // activity is destroyed. The steps from here on run in written order, each starting
            // after the one before returns.
            FcmTokenStore.markUnregistered(context)
            // As in PinResetSignOut, the PIN is cleared before refreshSecuritySettings, so the
            // refresh sees the store without it.
            securityStore.clearServicePin()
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
            // This call sits in the same coroutine ahead of transitionToSignedOut, so the
            // signed-out state is applied only after it returns.
            activity.repo.logoutAndAwaitSsoEnd()
            // The remembered customer is kept; with no notice the transition clears errorState.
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
                activity = activity,
                rememberedCustomer = rememberedCustomer,
                securitySettings = securitySettings,
                customerLoginRoute = customerLoginRoute,
                rememberedCustomerStateStore = rememberedCustomerStateStore,
                errorState = errorState,
                preserveRememberedCustomer = true,
            )
            // This runs after transitionToSignedOut, so the login route it sets is not overwritten
            // by the transition. forceFreshLogin is false here, so saved resume state is kept.
            showCustomerLoginChoices(
                activity = activity,
                customerResumeStateStore = customerResumeStateStore,
                errorState = errorState,
                unlockError = unlockError,
                unlockBusy = unlockBusy,
                isBusyState = isBusyState,
                customerResumeState = customerResumeState,
                customerLoginRoute = customerLoginRoute,
                forceFreshLogin = false,
            )
            // This line is reached only when every call above returns normally. An exception, or
            // cancellation of the coroutine, before this point leaves unlockBusy as it was set at
            // the start.
            setUnlockBusy(unlockBusy, false)
        }
    }
}
