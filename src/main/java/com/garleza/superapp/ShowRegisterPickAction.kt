package com.garleza.superapp

import androidx.compose.runtime.MutableState

import com.garleza.superapp.MainActivity.AuthRoute

/** Clears the error state, then shows the register pick route. */
internal class ShowRegisterPickAction(
    private val errorState: MutableState<String?>,
    private val authRoute: MutableState<AuthRoute>,
) : () -> Unit {
    override fun invoke() {
        // The error is cleared before the route switches, so the register pick screen does not
        // open with a leftover message.
        setErrorState(errorState, null)
        setAuthRoute(authRoute, AuthRoute.REGISTER_PICK)
    }
}
