/*
 * Turns a callback that takes an identifier and a password into an asynchronous call to
 * beginEmbeddedCustomerLogin. The class implements (String, String) -> Unit, so an instance can be
 * passed to any code that expects such a callback. Each invocation starts a coroutine on the
 * activity's lifecycleScope and returns at once. Every constructor argument is forwarded
 * unchanged, so the MutableState holders are shared with whoever built the handler. Any writes the
 * login routine makes to them are what UI reading those holders observes.
 */
package com.garleza.superapp

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope

import com.garleza.superapp.MainActivity.CustomerLoginRoute
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState
import kotlinx.coroutines.launch

/**
 * The handler keeps no state of its own; each reference is captured once at construction and
 * passed by name on every call. errStartLoginFailed is a plain String, so it keeps the text passed
 * in here, and a state holder swapped out later needs a new handler instance.
 */
internal class EmbeddedCustomerLoginHandler(
    private val activity: MainActivity,
    private val customerResumeStateStore: CustomerResumeStateStore,
    private val errorState: MutableState<String?>,
    private val unlockError: MutableState<String?>,
    private val isBusyState: MutableState<Boolean>,
    private val customerResumeState: MutableState<CustomerAppResumeState?>,
    private val errStartLoginFailed: String,
    private val context: Context,
    private val coreBaseUrl: String,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val isLoggedInState: MutableState<Boolean>,
    private val cachedProfileImageDataUri: MutableState<String?>,
    private val cachedProfileImageUrl: MutableState<String?>,
    private val rememberedCustomerStateStore: RememberedCustomerStore,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val customerLoginRoute: MutableState<CustomerLoginRoute>,
    private val securityStore: AppSecurityStore,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val pinSetupBusy: MutableState<Boolean>,
    private val pinSetupError: MutableState<String?>,
    private val pendingCustomerPin: MutableState<String?>,
    private val showBiometricOptIn: MutableState<Boolean>,
) : (String, String) -> Unit {
    /**
     * This returns before any login work runs, so callers cannot expect errorState, isBusyState or
     * isLoggedInState to have changed when it returns. Each call launches its own coroutine, and
     * nothing in this class serializes two quick calls.
     */
    override fun invoke(identifier: String, password: String) {
        // lifecycleScope ties the coroutine to the activity's lifecycle, so it is cancelled when
        // the activity is destroyed, and the login stops at its next suspension point.
        activity.lifecycleScope.launch { beginEmbeddedCustomerLogin(
            activity = activity,
            customerResumeStateStore = customerResumeStateStore,
            errorState = errorState,
            unlockError = unlockError,
            isBusyState = isBusyState,
            customerResumeState = customerResumeState,
            errStartLoginFailed = errStartLoginFailed,
            context = context,
            coreBaseUrl = coreBaseUrl,
            uiPreferencesStore = uiPreferencesStore,
            isLoggedInState = isLoggedInState,
            cachedProfileImageDataUri = cachedProfileImageDataUri,
            cachedProfileImageUrl = cachedProfileImageUrl,
            rememberedCustomerStateStore = rememberedCustomerStateStore,
            rememberedCustomer = rememberedCustomer,
            securitySettings = securitySettings,
            customerLoginRoute = customerLoginRoute,
            securityStore = securityStore,
            lastUserInteractionAt = lastUserInteractionAt,
            appUnlocked = appUnlocked,
            pinSetupBusy = pinSetupBusy,
            pinSetupError = pinSetupError,
            pendingCustomerPin = pendingCustomerPin,
            showBiometricOptIn = showBiometricOptIn,
            identifier = identifier,
            password = password,
        ) }
    }
}
