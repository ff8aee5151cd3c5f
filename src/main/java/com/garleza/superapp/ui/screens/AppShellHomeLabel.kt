/*
 * Shows the home tab label on one ellipsized line, with the string resource picked by resolveLabel
 * from isBusinessApp and AppTab.HOME.
 */
package com.garleza.superapp.ui.screens

internal class AppShellHomeLabel(
    private val isBusinessApp: Boolean,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(resolveLabel(isBusinessApp, AppTab.HOME)),
            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
