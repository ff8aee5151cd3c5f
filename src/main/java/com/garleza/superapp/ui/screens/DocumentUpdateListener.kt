/*
 * Replaces the draft at idx with the updated copy, which recomposes readers of the list. An
 * out-of-range idx throws.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DocumentUpdateListener(
    private val docs: SnapshotStateList<DocumentDraft>,
    private val idx: Int,
) : (DocumentDraft) -> Unit {
    override fun invoke(
        updated: DocumentDraft,
    ) {
        docs[idx] = updated
    }
}
