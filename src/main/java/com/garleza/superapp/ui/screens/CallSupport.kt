/*
 * Opens a phone dialer URI through openSupportUri, which also receives the profileError state.
 */
package com.garleza.superapp.ui.screens

internal class CallSupport(
    private val uriHandler: androidx.compose.ui.platform.UriHandler,
    private val profileError: androidx.compose.runtime.MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        openSupportUri(uriHandler, profileError, "tel:+15550100")
    }
}
