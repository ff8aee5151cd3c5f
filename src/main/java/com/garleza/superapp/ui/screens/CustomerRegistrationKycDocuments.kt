/*
 * Renders the KYC document step of customer registration: a title, explanatory text, one card per
 * entry in documentDrafts and a button that adds another draft. Cards edit the caller-owned
 * snapshot list in place, so each change recomposes this section. Picking a file first writes the
 * card's index into the shared uploadingDraftIndex and then launches the caller's document
 * launcher, so the caller must supply both together.
 */
package com.garleza.superapp.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

@Composable
internal fun CustomerRegistrationKycDocuments(
    scheme: ColorScheme,
    documentDrafts: SnapshotStateList<DocumentDraft>,
    kycLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    uploadingDraftIndex: MutableState<Int>
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            stringResource(R.string.register_kyc_documents_title),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
        // The body text uses onSurface at 72% opacity so it reads as secondary to the title.
        Text(
            stringResource(R.string.register_kyc_documents_body),
            color = scheme.onSurface.copy(alpha = 0.72f),
            style = MaterialTheme.typography.bodySmall
        )
        // Callbacks read documentDrafts[idx] when they run instead of capturing draft, so a type
        // change copies whatever element is at that position. After a removal, a callback
        // remembered for idx acts on the draft that has shifted into idx.
        documentDrafts.forEachIndexed { idx, draft ->
            DocumentDraftCard(
                index = idx,
                draft = draft,
                documentTypes = kycDocumentTypes(),
                docTypeLabelRes = ::kycDocTypeLabelRes,
                commercial = false,
                onTypeChange = remember<(String) -> Unit>(idx) {
                    { type -> documentDrafts[idx] = documentDrafts[idx].copy(documentType = type) }
                },
                onPickFile = {
                    uploadingDraftIndex.value = idx
                    kycLauncher.launch(arrayOf("*/*"))
                },
                // The last remaining draft cannot be removed
                onRemove = if (documentDrafts.size > 1) {
                    // With two drafts, removing index 0 leaves one, and the next composition
                    // passes null here.
                    remember<() -> Unit>(idx) { { documentDrafts.removeAt(idx) } }
                } else null
            )
        }
        // Remembered with no key, so the click always appends a national ID draft to the list
        // captured at first composition.
        OutlinedButton(
            onClick = remember { DocumentAddAction(documentDrafts) },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(stringResource(R.string.register_kyc_add_document))
        }
    }
}
