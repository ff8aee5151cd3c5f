/*
 * Draws the pay tab label as a single ellipsized line, and resolveLabel chooses the string
 * resource for AppTab.PAY based on isBusinessApp.
 */
package com.garleza.superapp.ui.screens

internal class AppShellPayLabel(
    private val isBusinessApp: Boolean,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(resolveLabel(isBusinessApp, AppTab.PAY)),
            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
