/*
 * Builds a text-change callback that stores each new value in the given state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal fun redeemReferenceChanged(
    redeemReference: MutableState<String>

): (String) -> Unit = {

    redeemReference.value = it

}
