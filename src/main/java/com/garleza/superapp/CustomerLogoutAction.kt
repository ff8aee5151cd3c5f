/*
 * Logs the customer out and then starts a new interactive login. The class holds every state
 * holder and store that the logout touches. invoke launches activity.logoutCurrentSession on the
 * activity's lifecycle scope and passes a CustomerLoginStart as afterTransition. The login start
 * shares this action's errorState, isBusyState, customerResumeState and languageTag holders, so
 * the logout and the login that follows write to the same UI state. Because the class implements
 * () -> Unit, it can be passed anywhere a plain click callback is expected.
 */
package com.garleza.superapp

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.auth.OidcConfig
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState
import kotlinx.coroutines.launch

/**
 * The parameters fall into three groups. oidc, errNoBrowser, isBusyState, languageTag and
 * errStartLoginFailed are used only by the login start. activity, customerResumeStateStore,
 * errorState and customerResumeState are used by both steps. The rest, from analyticsTracker
 * through rememberedCustomerStateStore, go only to logoutCurrentSession. The MutableState
 * parameters are passed as the same holder objects, so anything the logout writes to them shows up
 * wherever those holders are read.
 */
internal class CustomerLogoutAction(
    private val activity: MainActivity,
    private val customerResumeStateStore: CustomerResumeStateStore,
    private val oidc: OidcConfig,
    private val errNoBrowser: String,
    private val errorState: MutableState<String?>,
    private val isBusyState: MutableState<Boolean>,
    private val customerResumeState: MutableState<CustomerAppResumeState?>,
    private val languageTag: MutableState<String>,
    private val errStartLoginFailed: String,
    private val analyticsTracker: AnalyticsTracker,
    private val context: Context,
    private val securityStore: AppSecurityStore,
    private val dashboardRepo: CustomerDashboardRepository,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val isLoggedInState: MutableState<Boolean>,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
    private val organizationScopeStore: OrganizationScopeStore,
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
    private val rememberedCustomerStateStore: RememberedCustomerStore,
) : () -> Unit {
    // invoke returns as soon as the coroutine is launched. The logout, and the login after it, run
    // later on lifecycleScope, which uses the main dispatcher and cancels the work when the
    // activity's lifecycle is destroyed. The CustomerLoginStart is built inside the coroutine
    // before logoutCurrentSession is called, and each call to invoke builds a new one.
    override fun invoke() {
        // The remembered customer goes, and the login start follows the logout as its
        // afterTransition. It reuses this action's activity, oidc, error texts and state holders.
        activity.lifecycleScope.launch { activity.logoutCurrentSession(
            analyticsTracker = analyticsTracker,
            context = context,
            securityStore = securityStore,
            dashboardRepo = dashboardRepo,
            securitySettings = securitySettings,
            lastUserInteractionAt = lastUserInteractionAt,
            appUnlocked = appUnlocked,
            unlockError = unlockError,
            isLoggedInState = isLoggedInState,
            rememberedCustomer = rememberedCustomer,
            customerLoginRoute = customerLoginRoute,
            organizationScopeStore = organizationScopeStore,
            customerResumeStateStore = customerResumeStateStore,
            authRoute = authRoute,
            registrationDone = registrationDone,
            activeMiniApp = activeMiniApp,
            pendingSensitiveAction = pendingSensitiveAction,
            stepUpBusy = stepUpBusy,
            stepUpError = stepUpError,
            pinSetupBusy = pinSetupBusy,
            pinSetupError = pinSetupError,
            pendingCustomerPin = pendingCustomerPin,
            showBiometricOptIn = showBiometricOptIn,
            customerResumeState = customerResumeState,
            rememberedCustomerStateStore = rememberedCustomerStateStore,
            errorState = errorState,
            preserveRememberedCustomer = false,
            afterTransition = CustomerLoginStart(
                activity = activity,
                customerResumeStateStore = customerResumeStateStore,
                oidc = oidc,
                errNoBrowser = errNoBrowser,
                errorState = errorState,
                isBusyState = isBusyState,
                customerResumeState = customerResumeState,
                languageTag = languageTag,
                errStartLoginFailed = errStartLoginFailed,
            ),
        ) }
    }
}
