/*
 * Shows a loan status as a small semibold uppercase label, colored by whether isActiveCustomerLoan
 * accepts the loan rather than by the status text itself.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.api.CustomerLoanView
import java.util.Locale

@Composable
internal fun ColumnScope.CustomerLoanStatusLabel(status: String, loan: CustomerLoanView) {
    // Uppercasing with Locale.ENGLISH keeps the label the same on devices whose locale changes
    // letter case, such as Turkish.
    Text(
        text = status.uppercase(Locale.ENGLISH),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = (if (isActiveCustomerLoan(loan)) {
            Color(0xFF16B364)
        } else {
            Color(0xFFB45309)
        }),
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
    )
}
