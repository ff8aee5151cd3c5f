/*
 * Renders the read-only review step: a title, one labelled row per organization and admin field,
 * and a pluralized count of attached documents. Every value is read from the screen's shared
 * MutableState holders, so edits made in earlier steps show up here. Each row gets its label from
 * a string resource and its text from the current field value.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

@Composable
internal fun ColumnScope.ReviewStepContent(
    docs: SnapshotStateList<DocumentDraft>,
    context: Context,
    organizationName: MutableState<String>,
    contactEmail: MutableState<String>,
    contactPhone: MutableState<String>,
    adminFullName: MutableState<String>,
    adminEmail: MutableState<String>,
    adminPhone: MutableState<String>,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(stringResource(R.string.register_review_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // Reading each .value during composition subscribes this composable to that field, so it
        // recomposes whenever any shown value changes.
        ReviewRow(R.string.register_org_name, organizationName.value)
        ReviewRow(R.string.register_contact_email, contactEmail.value)
        ReviewRow(R.string.register_contact_phone, contactPhone.value)
        ReviewRow(R.string.register_admin_full_name, adminFullName.value)
        ReviewRow(R.string.register_admin_email, adminEmail.value)
        ReviewRow(R.string.register_admin_phone, adminPhone.value)
        // Only documents that actually have a file attached are counted.
        val docCount = docs.count { it.fileUri != null }
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. For example, two drafts with files and one without give docCount 2, which
        // selects the plural form and fills in 2.
        ReviewRow(R.string.register_review_documents_count, context.resources.getQuantityString(R.plurals.register_documents_count, docCount, docCount))
    }
}
