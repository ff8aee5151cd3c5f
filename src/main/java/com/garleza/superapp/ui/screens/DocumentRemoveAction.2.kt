/*
 * Removes the draft at the fixed idx. Later drafts shift down one, and an out-of-range idx throws.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DocumentRemoveAction(
    private val docs: SnapshotStateList<DocumentDraft>,
    private val idx: Int,
) : () -> Unit {
    override fun invoke() {
        docs.removeAt(idx)
    }
}
