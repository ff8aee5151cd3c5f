package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.garleza.superapp.R

/**
 * The sign-in button's label, which reads as connecting while a sign-in is under way.
 */
@Composable
internal fun RowScope.LoginButtonLabel(isBusy: Boolean) {
    Text(
        text = stringResource(if (isBusy) R.string.action_connecting else R.string.customer_login_primary_action),
        fontWeight = FontWeight.SemiBold,
    )
}
