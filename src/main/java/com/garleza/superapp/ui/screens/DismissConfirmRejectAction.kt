/*
 * Cancels the reject confirmation by clearing its visibility flag, leaving the selection and any
 * batch untouched.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissConfirmRejectAction(
    private val showConfirmReject: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showConfirmReject.value = false
    }
}
