/*
 * Lays out a full-width row for a send-money confirmation screen, with a localized amount caption
 * above the caller's amount text on the left and a fee caption above the fee text on the right.
 * Both values arrive already formatted as strings, and nothing here parses or computes them.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

@Composable
internal fun SendMoneyConfirmAmountFeeRow(
    amountLabel: String,
    feeLabel: String
) {
    // SpaceBetween pushes the two columns to opposite edges, so the amount stays on the left and
    // the fee on the right however wide the row is.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            // Captions use onSurface at 60% opacity so they read as secondary to the semibold
            // values below them.
            Text(
                stringResource(R.string.send_money_confirm_amount_label),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
            Text(
                amountLabel,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
        }
        // End alignment right-aligns the fee caption and fee value, mirroring the start-aligned
        // amount column.
        Column(horizontalAlignment = Alignment.End) {
            Text(
                stringResource(R.string.send_money_confirm_fee_label),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
            Text(
                feeLabel,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
