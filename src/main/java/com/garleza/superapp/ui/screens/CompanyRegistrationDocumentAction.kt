/*
 * Appends a new COMPANY_REGISTRATION draft to the shared list each call, so repeated calls add
 * duplicates.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class CompanyRegistrationDocumentAction(
    private val docs: SnapshotStateList<DocumentDraft>,
) : () -> Unit {
    override fun invoke() {
        docs.add(DocumentDraft("COMPANY_REGISTRATION"))
    }
}
