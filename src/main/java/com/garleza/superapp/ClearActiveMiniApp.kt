/*
 * Closes the open mini-app by nulling the shared active-manifest state; calling it when none is
 * open changes nothing.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState
import com.garleza.shared.miniapps.MiniAppManifest

class ClearActiveMiniApp(
    private val activeMiniApp: MutableState<MiniAppManifest?>,
) : () -> Unit {
    override fun invoke() {
        activeMiniApp.value = null
    }
}
