/*
 * Builds a callback that closes the mobile web login dialog and clears the pending request,
 * without contacting the server.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.MobileWebLoginRequestView

internal fun MobileWebLoginDismissAction(
    mobileWebLoginDialogOpen: MutableState<Boolean>,
    mobileWebLoginRequest: MutableState<MobileWebLoginRequestView?>,
): () -> Unit = {
    mobileWebLoginDialogOpen.value = false
    mobileWebLoginRequest.value = null
}
