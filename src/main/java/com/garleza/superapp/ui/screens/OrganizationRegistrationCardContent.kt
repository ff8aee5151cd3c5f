/*
 * Renders the documents section of the organization registration form: a heading, a dimmed
 * explanation, one DocumentDraftCard per entry in the shared documents list, and a button that
 * appends another draft. Every edit writes into the SnapshotStateList itself, so adding, retyping
 * or removing a draft recomposes the rows. The row index and pickingIndex are handed to the picker
 * action, which links a chosen file back to a row.
 */
package com.garleza.superapp.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

// Content of the documents card in the organization registration wizard.
@Composable
internal fun ColumnScope.OrganizationRegistrationCardContent(
    colorScheme: ColorScheme,
    documents: SnapshotStateList<DocumentDraft>,
    filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    pickingIndex: MutableState<Int?>
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // registerDocumentsTitle
        Text(
            text = stringResource(R.string.register_documents_title),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
        // registerDocumentsBody
        Text(
            text = stringResource(R.string.register_documents_body),
            color = colorScheme.onSurface.copy(alpha = 0.72f),
            style = MaterialTheme.typography.bodySmall
        )
        // Each row's callbacks are remembered by index and read documents[index] when they run,
        // not the captured document. A type change replaces the element with a copy, because the
        // list only reports element replacement, not mutation inside a draft.
        documents.forEachIndexed { index, document ->
            val onTypeSelected = remember(index) {
                { type: String -> documents[index] = documents[index].copy(documentType = type) }
            }
            val onPickDocument = remember(index) { DocumentPickerAction(index, filePicker, pickingIndex) }
            // Removal is offered only when more than one draft exists, so this card cannot empty
            // the list. With two drafts, both rows get a remove action. With one, it gets null.
            val removeDocument: (() -> Unit)? =
                if (documents.size > 1) remember(index) { DocumentRemoveAction(documents, index) } else null
            // The organization document types and their label lookup fill each row's type choices.
            DocumentDraftCard(
                index,
                document,
                orgDocumentTypes(),
                ::orgDocTypeLabelRes,
                true,
                onTypeSelected,
                onPickDocument,
                removeDocument
            )
        }
        // Each click appends a company registration draft, which becomes a new row.
        OutlinedButton(
            onClick = remember { CompanyRegistrationDocumentAction(documents) },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(text = stringResource(R.string.register_add_document))
        }
    }
}
