/*
 * Renders the profile tab label on one line, ellipsized when too wide, using the resource that
 * resolveLabel returns for AppTab.PROFILE and isBusinessApp.
 */
package com.garleza.superapp.ui.screens

internal class AppShellProfileLabel(
    private val isBusinessApp: Boolean,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(resolveLabel(isBusinessApp, AppTab.PROFILE)),
            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
