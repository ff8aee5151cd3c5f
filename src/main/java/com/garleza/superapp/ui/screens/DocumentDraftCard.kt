package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

/**
 * One document of a registration: its type, the picked file, and removal when offered. The card
 * only reports changes; the caller owns the drafts. `commercial` marks an organization's document
 * rather than a person's; both look the same.
 */
@Composable
internal fun DocumentDraftCard(
    index: Int,
    draft: DocumentDraft,
    documentTypes: List<String>,
    docTypeLabelRes: (String) -> Int,
    commercial: Boolean,
    onTypeChange: (String) -> Unit,
    onPickFile: () -> Unit,
    onRemove: (() -> Unit)?,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(R.string.register_document_heading_format, index + 1),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            RegistrationDropdownField(
                value = draft.documentType,
                options = documentTypes.map { RegistrationChoice(it, docTypeLabelRes(it)) },
                label = stringResource(R.string.register_document_type),
                onValueChange = onTypeChange,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = draft.fileName ?: stringResource(R.string.register_no_file_selected),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                OutlinedButton(onClick = onPickFile) {
                    Text(stringResource(R.string.register_upload_file))
                }
            }
            if (onRemove != null) {
                TextButton(onClick = onRemove) {
                    Text(stringResource(R.string.register_remove_document), color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
