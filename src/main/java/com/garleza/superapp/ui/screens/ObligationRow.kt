/*
 * Renders one upcoming-obligation row: a tinted circular receipt icon, a middle column with the
 * obligation's title and a due-label/date line, and the amount on the right. The caller supplies
 * the currency code and the already-formatted due label and date. Only the title and amount are
 * read from the obligation.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

/**
 * Declared on ColumnScope, so it can only be called from inside a Column, such as a list of
 * obligations.
 */
@Composable
internal fun ColumnScope.ObligationRow(
    currencyCode: String,
    obligation: UpcomingObligation,
    dueLabel: String,
    dueDate: String
) {
    // Top alignment keeps the icon and amount level with the title when the second text line makes
    // the row taller.
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(Color(0xFFFFE3DC), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // A null contentDescription marks the icon as decorative, so screen readers skip it.
            Icon(
                Icons.Filled.ReceiptLong,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color(0xFFD7332C)
            )
        }
        // Inside the Row this resolves to RowScope.weight, so the column takes all width left
        // after the icon and amount. A long title then ellipsizes instead of pushing the amount
        // off screen.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                obligation.title,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The two arguments fill the resource's placeholders in order: dueLabel first, then
            // dueDate.
            Text(
                stringResource(R.string.upcoming_due_and_date, dueLabel, dueDate),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.62f)
            )
        }
        // The amount is passed as its plain string and uses the same red as the icon tint.
        Text(
            formatMoneyNoDecimals(currencyCode, obligation.amount.toPlainString()),
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFFD7332C)
        )
    }
}
