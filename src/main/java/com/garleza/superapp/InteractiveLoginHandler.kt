/*
 * Wraps the companion helper beginInteractiveLogin as a no-argument callback, so a UI element can
 * start interactive sign-in without holding the login parameters itself. Unlike the embedded
 * handler, invoke calls the helper directly on the caller's thread and launches no coroutine, so
 * whatever the helper does runs synchronously within the call.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState
import com.garleza.superapp.MainActivityLoginHelpers.Companion.beginInteractiveLogin

import com.garleza.superapp.auth.OidcConfig
import com.garleza.superapp.auth.OidcLoginMode
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

/**
 * Both error messages are plain strings fixed at construction, while languageTag is a MutableState
 * that the helper can read at call time, so a later language change reaches the helper but the
 * messages stay as passed.
 */
internal class InteractiveLoginHandler(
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
        // Passkey sign-in is always the mode, so callers cannot pick another mode through this
        // handler.
        beginInteractiveLogin(
            activity = activity,
            customerResumeStateStore = customerResumeStateStore,
            oidc = oidc,
            errNoBrowser = errNoBrowser,
            errorState = errorState,
            isBusyState = isBusyState,
            customerResumeState = customerResumeState,
            languageTag = languageTag,
            errStartLoginFailed = errStartLoginFailed,
            mode = OidcLoginMode.PASSKEY_SIGN_IN,
        )
    }
}
