/*
 * Composable function object that draws a Material 3 top app bar titled Notifications. Its back
 * arrow closes the notifications view by passing false to setShowNotifications. The chrome colours
 * come from the constructor. useSubtleChrome swaps only the container colour for Transparent and
 * keeps the icon and title colours.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

internal class TopBarContent(
    private val useSubtleChrome: Boolean,
    private val chromeColor: Color,
    private val chromeIconColor: Color,
    private val chromeTitleColor: Color,
    private val showNotificationsState: MutableState<Boolean>,
) : @Composable () -> Unit {
    /**
     * The opt-in marks this composable's use of TopAppBar and TopAppBarDefaults, which Material 3
     * flags as experimental.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        // The close lambda is wrapped in remember, so the same instance is reused across
        // recompositions. It keeps the showNotificationsState it captured the first time this slot
        // was composed.
        TopAppBar(
            title = {
                Text(text = "Notifications")
            },
            navigationIcon = {
                // Closes the notifications view
                val closeNotifications = remember { { setShowNotifications(showNotificationsState, false) } }
                IconButton(onClick = closeNotifications) {
                    Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
                }
            },
            colors =
                TopAppBarDefaults.topAppBarColors(
                    containerColor = if (useSubtleChrome) Color.Transparent else chromeColor,
                    navigationIconContentColor = chromeIconColor,
                    titleContentColor = chromeTitleColor,
                    actionIconContentColor = chromeIconColor,
                ),
        )
    }
}
