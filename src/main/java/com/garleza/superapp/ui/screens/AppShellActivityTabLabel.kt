/*
 * Draws the activity tab's label as one line, ellipsized when too long, using the string resource
 * id that resolveLabel picks from the business-app flag and the tab.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

internal class AppShellActivityTabLabel(
    private val isBusinessApp: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            Text(
                text = stringResource(resolveLabel(isBusinessApp, AppTab.ACTIVITY)),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
    }
}
