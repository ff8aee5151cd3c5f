/*
 * Opens a support mail URI with a preset Terms and Privacy subject through openSupportUri, passing
 * profileError.
 */
package com.garleza.superapp.ui.screens

internal class EmailTerms(
    private val uriHandler: androidx.compose.ui.platform.UriHandler,
    private val profileError: androidx.compose.runtime.MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        openSupportUri(uriHandler, profileError, "mailto:support@helpdesk.example?subject=Terms%20and%20Privacy")
    }
}
