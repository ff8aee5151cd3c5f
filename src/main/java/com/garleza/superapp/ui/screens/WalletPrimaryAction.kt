/*
 * Pairs title and subtitle string resource IDs with an icon and tap callback; enabled defaults to
 * true.
 */
package com.garleza.superapp.ui.screens

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

internal data class WalletPrimaryAction(
    @param:StringRes val titleRes: Int,
    @param:StringRes val subtitleRes: Int,
    val icon: ImageVector,
    val enabled: Boolean = true,
    val onTap: () -> Unit
)
