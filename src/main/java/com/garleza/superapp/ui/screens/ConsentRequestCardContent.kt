/*
 * Lays out one access request inside the caller's column as a header with requester text and a
 * status pill, an optional justification line, and approve and reject buttons. The buttons pass
 * the request back to the caller's callbacks, and the caller's busyRequestId decides whether they
 * can be pressed.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garleza.superapp.api.RecordAccessRequestView

/** Card body for one record access request: requester, status, justification and approve/reject actions. */
@Composable
internal fun ColumnScope.ConsentRequestCardContent(
    request: RecordAccessRequestView,
    busyRequestId: String?,
    onApprove: (RecordAccessRequestView) -> Unit,
    onReject: (RecordAccessRequestView) -> Unit,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The text column's weight(1f) takes the leftover width, which pushes the status pill to
        // the row's right end.
        Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(recordAccessRequesterLabel(request), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                Text(recordAccessRequestDetail(request), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // A null status is shown as PENDING.
            StatusPill(request.status ?: "PENDING")
        }
        // Null or blank justifications, such as "  ", show no line at all.
        request.requestJustification?.takeIf { it.isNotBlank() }?.let { justification ->
            Text("Justification: $justification", style = MaterialTheme.typography.bodySmall)
        }
        // Both buttons have weight 1f, so each takes half the row.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Any non-null busyRequestId disables these buttons, even when it names a different
            // request.
            Button(onClick = { onApprove(request) }, enabled = busyRequestId == null, modifier = Modifier.weight(1f)) {
                ConsentApproveLabel(busyRequestId, request)
            }
            TextButton(onClick = { onReject(request) }, enabled = busyRequestId == null, modifier = Modifier.weight(1f)) {
                ConsentRejectLabel(busyRequestId, request)
            }
        }
    }
}
