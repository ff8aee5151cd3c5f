/*
 * Starts an interactive login in passkey-registration mode by handing the activity, resume-state
 * store, OIDC config, error messages and Compose state holders to the shared beginInteractiveLogin
 * helper. As a plain no-argument function object, it can be passed wherever a click callback is
 * expected, and it holds no state of its own.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState

import com.garleza.superapp.MainActivityLoginHelpers.Companion.beginInteractiveLogin
import com.garleza.superapp.auth.OidcConfig
import com.garleza.superapp.auth.OidcLoginMode
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

class BeginPasskeyRegistrationLoginAction(
    private val activity: MainActivity,
    private val customerResumeStateStore: CustomerResumeStateStore,
    private val oidc: OidcConfig,
    private val errNoBrowser: String,
    private val errorState: MutableState<String?>,
    private val isBusyState: MutableState<Boolean>,
    private val customerResumeState: MutableState<CustomerAppResumeState?>,
    private val languageTag: MutableState<String>,
    private val errStartLoginFailed: String,
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional and must follow the helper's parameter order; the literal true
        // comes just before the REGISTER_PASSKEY mode.
        beginInteractiveLogin(
            activity,
            customerResumeStateStore,
            oidc,
            errNoBrowser,
            errorState,
            isBusyState,
            customerResumeState,
            languageTag,
            errStartLoginFailed,
            true,
            OidcLoginMode.REGISTER_PASSKEY,
        )
    }
}
